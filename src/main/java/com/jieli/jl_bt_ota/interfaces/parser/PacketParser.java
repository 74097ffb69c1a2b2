/*
 * Single-method contract in which each implementation claims one opCode, so a caller can try
 * several parsers on the same packet until one returns a non-null command.
 */
package com.jieli.jl_bt_ota.interfaces.parser;

import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;

/**
 * Turns one decoded packet into a command. Returns null when the packet's opCode is not the
 * parser's own; a reply is put on preCommand when that is the pending command of the same kind.
 */
public interface PacketParser {
    CommandBase parse(BasePacket packet, CommandBase preCommand);
}
