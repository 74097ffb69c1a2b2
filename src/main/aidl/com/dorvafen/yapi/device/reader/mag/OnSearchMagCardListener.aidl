package com.dorvafen.yapi.device.reader.mag;

import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;

interface OnSearchMagCardListener {
    void onSearchResult(int retCode, in MagCardInfoEntity magCardInfoEntity);
}
