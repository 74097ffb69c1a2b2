package com.dorvafen.yapi.device.reader.icc;

import android.os.Bundle;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;

interface IccCardReader {
    int searchCard(OnSearchIccCardListener listener, int timeout, in String[] cardTypes);
    void stopSearch();
    boolean isCardExists();
    int readChipReader();
    int readContactlessReader();
    boolean setupReaderConfig(in Bundle bundle);
}
