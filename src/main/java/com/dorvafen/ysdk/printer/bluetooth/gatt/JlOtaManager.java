/*
 * Runs an update session over one GATT link. setConnectionListener connects GattController's last
 * device and registers the GATT listener, and tasks from requestStatus and startOta queue on the
 * single worker. Each command goes through transact, which writes the packed command and blocks
 * until onReceived, called from the GATT listener, matches a reply, or until the timeout passes.
 * replyLock guards the pending command, the reply and the receive buffer shared by those threads.
 * Because the worker runs tasks in order, a requestStatus queued before startOta completes first.
 * startOta ends by unregistering and disconnecting, so a new session needs setConnectionListener
 * again.
 */
package com.dorvafen.ysdk.printer.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.bluetooth.gatt.GattEventListener;
import com.dorvafen.ysdk.bluetooth.gatt.GattHelper;
import com.jieli.jl_bt_ota.interfaces.OtaEventListener;
import com.jieli.jl_bt_ota.interfaces.ResultCallback;
import com.jieli.jl_bt_ota.interfaces.handler.ResultHandler;
import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.a_2;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.RawDataCommand;
import com.jieli.jl_bt_ota.model.command.StatusCommand;
import com.jieli.jl_bt_ota.model.m.m;
import com.jieli.jl_bt_ota.model.parameter.RawParam;
import com.jieli.jl_bt_ota.model.parameter.StatusParam;
import com.jieli.jl_bt_ota.model.parser.StatePacketParser;
import com.jieli.jl_bt_ota.model.parser.StatusPacketParser;
import com.jieli.jl_bt_ota.tool.CommandResultHandler;
import com.jieli.jl_bt_ota.tool.DeviceSequenceTracker;
import com.jieli.jl_bt_ota.tool.ListenerDispatcher;
import com.jieli.jl_bt_ota.tool.PacketTool;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Firmware update of the printer's Bluetooth module over BLE with the OTA command model of the
 * tree (model.command, model.parser, tool): PacketTool packets go out through GattHelper on
 * WRITE_UUID, replies come back on NOTIFY_UUID and the parsers put them on the pending command.
 * <p>
 * setConnectionListener connects to the device GattController last looked up and reports
 * h(device, 1) once the link is ready, 0 when it drops. requestStatus asks for the device's status
 * (StatusCommand, state 0). startOta sends the config's image: StatusCommand state 1 with the
 * image's CRC32 as update id, the image in RawDataCommands of at most the block size, then
 * StatusCommand state 2, on which the device checks the CRC. Commands run one at a time on one
 * worker thread, each waiting for its reply up to the config's timeout.
 */
public class JlOtaManager {
    private static final String TAG = "JlOtaManager";
    private final Context context;
    private final GattHelper gattHelper = GattHelper.getInstance();
    private final ListenerDispatcher otaListeners = new ListenerDispatcher();
    private final DeviceSequenceTracker sequences = new DeviceSequenceTracker();
    /**
     * The parsers are tried in this order on a matched packet, and the first non-null parse
     * becomes the reply.
     */
    private final PacketParser[] parsers = {new StatePacketParser(), new StatusPacketParser()};
    /**
     * The thread is a daemon so a queued or blocked task never keeps the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JlOta-Worker");
        t.setDaemon(true);
        return t;
    });
    /**
     * Holds the bytes of a packet split over several notifications until it is complete.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Object replyLock = new Object();
    private a_2 otaConfig = a_2.a();
    private volatile BluetoothDevice device;
    private volatile boolean connecting;
    private com.jieli.jl_bt_ota.b.a_2 connectionListener;
    private volatile m status;
    private CommandBase pending;
    private CommandBase reply;

    private final GattEventListener gattListener = new GattEventListener() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice changed, int newState) {
            // Events for other devices are ignored. Any state change for this device ends
            // connecting, and the listener gets 1 for connected and 0 for every other state.
            if (changed.equals(device)) {
                connecting = false;
                connectionListener.h(changed, newState == BluetoothProfile.STATE_CONNECTED ? 1 : 0);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothDevice from, UUID serviceUuid, UUID character, byte[] value) {
            if (from.equals(device) && GattHelper.NOTIFY_UUID.equals(character)) {
                onReceived(value);
            }
        }
    };

    public JlOtaManager(Context context) {
        this.context = context;
    }

    public void setOtaConfig(a_2 config) {
        otaConfig = config;
    }

    public a_2 getOtaConfig() {
        return otaConfig;
    }

    public void setConnectionListener(com.jieli.jl_bt_ota.b.a_2 listener) {
        connectionListener = listener;
        device = GattController.getInstance().getLastDevice();
        if (device == null) {
            Logger.errorString(TAG, "no device to update");
            return;
        }
        gattHelper.registerListener(gattListener);
        connecting = true;
        // If connect returns false, connecting ends at once; otherwise it ends with the next state
        // change.
        if (!GattController.getInstance().connect(context, device, otaConfig.getMtu())) {
            connecting = false;
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void requestStatus(ResultCallback<m> callback) {
        StatusCommand command = new StatusCommand(new StatusParam(0));
        CommandResultHandler<m> handler = new CommandResultHandler<>(TAG, callback, new ResultHandler<m>() {
            @Override
            public int checkResult(CommandBase cmd) {
                // Every reply is accepted here, and the parsed status is also stored so that
                // sendImage can read it later.
                return 0;
            }

            @Override
            public m parse(CommandBase cmd) {
                status = new m((StatusCommand) cmd);
                return status;
            }
        });
        worker.execute(() -> {
            CommandBase answer = transact(command);
            // A null answer means the command was not written or not answered in time, and it is
            // reported with the -1 error from noReply.
            if (answer == null) {
                handler.onError(noReply(command));
            } else {
                handler.onResult(answer);
            }
        });
    }

    public m getStatus() {
        return status;
    }

    public void startOta(OtaEventListener listener) {
        otaListeners.setListener(listener);
        // The firmware is read when startOta is called, so a later setOtaConfig does not change an
        // update already queued.
        final byte[] firmware = otaConfig.getFirmware();
        worker.execute(() -> {
            otaListeners.notifyStart();
            BaseError error = sendImage(firmware);
            if (error == null) {
                otaListeners.notifyStop();
            } else {
                otaListeners.sendInfo(error);
            }
            // This runs after success and after failure alike.
            gattHelper.unregisterListener(gattListener);
            gattHelper.disconnect(device);
        });
    }

    private BaseError sendImage(byte[] firmware) {
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The CRC32 value is 32 bits held in a long, and the cast keeps them as a signed int, so
        // 0xFFFFFFFF becomes -1.
        int updateId = (int) crc.getValue();
        BaseError error = send(statusCommand(updateId, 1));
        m current = status;
        // A positive j() on the last stored status caps the configured block size. For example,
        // 200 against 512 gives 200-byte pieces, so a 1000-byte image takes five RawDataCommands,
        // with progress reported at 20, 40, 60, 80 and 100.
        int block = current != null && current.j() > 0 ? Math.min(current.j(), otaConfig.getBlockSize()) : otaConfig.getBlockSize();
        // A failed state-1 command or a failed piece stops the loop. An empty image goes straight
        // from state 1 to state 2.
        for (int sent = 0; error == null && sent < firmware.length; ) {
            int end = Math.min(firmware.length, sent + block);
            RawParam param = new RawParam(Arrays.copyOfRange(firmware, sent, end));
            param.setXmOpCode(0);
            error = send(new RawDataCommand(param));
            sent = end;
            if (error == null) {
                otaListeners.setProgress(0, sent * 100f / firmware.length);
            }
        }
        return error != null ? error : send(statusCommand(updateId, 2));
    }

    private static StatusCommand statusCommand(int updateId, int state) {
        StatusParam param = new StatusParam(updateId);
        param.setStatus((byte) state);
        return new StatusCommand(param);
    }

    /**
     * Returns null when the command is answered with status 0, else the error.
     */
    private BaseError send(CommandBase command) {
        CommandBase answer = transact(command);
        if (answer == null) {
            return noReply(command);
        }
        // Same code as CommandResultHandler gives a reply with a non-zero status.
        return answer.getStatus() == 0 ? null
                : new BaseError(12296, answer.getStatus(), "status = " + answer.getStatus()).setOpCode(command.getOpCode());
    }

    private static BaseError noReply(CommandBase command) {
        return new BaseError(-1, "no reply to " + command.getClass().getSimpleName()).setOpCode(command.getOpCode());
    }

    /**
     * Sends the command and waits for its reply; null when it was not written or not answered.
     */
    private CommandBase transact(CommandBase command) {
        BluetoothDevice target = device;
        if (target == null) {
            return null;
        }
        // Sequence numbers are kept per device, so a reply can be told apart from one to an
        // earlier command with the same opcode.
        command.setOpCodeSn(sequences.nextSequence(target));
        synchronized (replyLock) {
            // pending is set before writing, so a reply notified while writeData is still running
            // can already be matched.
            pending = command;
            reply = null;
        }
        final boolean[] written = new boolean[1];
        gattHelper.writeData(target, GattHelper.SERVICE_UUID, GattHelper.WRITE_UUID, PacketTool.packCommand(command),
                (d, service, character, success, values) -> written[0] = success);
        synchronized (replyLock) {
            long end = System.currentTimeMillis() + otaConfig.getTimeoutMs();
            try {
                // The loop waits only while the write has reported success, no reply is set and
                // time remains. Each wakeup recomputes the remaining time from end, so a notifyAll
                // for a packet that no parser accepted just waits again for the rest of the time.
                for (long left = otaConfig.getTimeoutMs(); written[0] && reply == null && left > 0; left = end - System.currentTimeMillis()) {
                    replyLock.wait(left);
                }
            } catch (InterruptedException e) {
                // An interrupt keeps the interrupt flag set and returns whatever reply there is,
                // which may be null.
                Thread.currentThread().interrupt();
            }
            // pending is cleared so that packets arriving after the wait match nothing.
            pending = null;
            return reply;
        }
    }

    /**
     * Gathers notified bytes into packets; a reply to the pending command is parsed onto it.
     */
    private void onReceived(byte[] value) {
        synchronized (replyLock) {
            received.write(value, 0, value.length);
            byte[] data = received.toByteArray();
            int used = 0;
            BasePacket packet;
            // Each pass parses from the first unused byte, and used grows by the header length
            // plus the parameter length.
            while ((packet = PacketTool.parsePacket(Arrays.copyOfRange(data, used, data.length))) != null) {
                used += PacketTool.HEAD_LEN + packet.getParamLen();
                // Only type-0 packets with the pending command's opcode and sequence number count
                // as its reply. Other complete packets are consumed and dropped.
                if (pending != null && packet.getType() == 0 && packet.getOpCode() == pending.getOpCode()
                        && packet.getOpCodeSn() == pending.getOpCodeSn()) {
                    for (PacketParser parser : parsers) {
                        CommandBase parsed = parser.parse(packet, pending);
                        if (parsed != null) {
                            reply = parsed;
                            break;
                        }
                    }
                    replyLock.notifyAll();
                }
            }
            // Unparsed tail bytes are kept for the next notification, so one and a half packets
            // leave the half waiting there.
            received.reset();
            received.write(data, used, data.length - used);
        }
    }
}
