package com.dorvafen.yapi.device.reader.icc;

import android.os.Bundle;

interface OnSearchIccCardListener {
    void onSearchResult(int retCode, in Bundle bundle);
}
