/*
 * RelativeLayout that clears the will-not-draw flag, so that its onDraw is called.
 */
package com.dorvafen.ysdk.hddecoder.scanview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 扫码 布局
 * 
 */
public class ScanLayout extends RelativeLayout {

	public ScanLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}



}
