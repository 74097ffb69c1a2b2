/*
 * Receives a batch of bitmaps in one call, as a single array.
 */
package com.dorvafen.pinpad.ui;

import android.graphics.Bitmap;

public interface BitmapsCallback {
    void onBitmaps(Bitmap[] bitmaps);
}
