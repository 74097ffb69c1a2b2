package com.dorvafen.yapi.device.cashbox;

interface CashBoxDriver {
}
