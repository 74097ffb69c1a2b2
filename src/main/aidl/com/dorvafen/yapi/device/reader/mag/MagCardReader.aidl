package com.dorvafen.yapi.device.reader.mag;

import android.os.Bundle;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;

interface MagCardReader {
    int searchCard(OnSearchMagCardListener listener, int timeout, in Bundle option);
    void stopSearch();
    int readMagReader();
    void setIsCheckLrc(boolean isCheckLrc);
}
