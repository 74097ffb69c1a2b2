package com.dorvafen.yapi.device.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.dorvafen.yapi.device.printer.OnPrintListener;

interface Printer {
    int initPrinter();
    int getStatus();
    void setConfig(in Bundle config);
    int appendPrnStr(String text, int fontSize, boolean isBold);
    int appendImage(in Bitmap bitmap);
    int appendScript(String script, String extraParam);
    void feedPaper(int value, int unit);
    void cutPaper();
    int startPrint(OnPrintListener listener);
}
