package com.dorvafen.yapi.device.modem;

interface ModemDriver {
}
