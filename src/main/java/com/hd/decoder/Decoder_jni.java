/*
 * Wraps a native decoding library in one shared Java object; every wrapper logs and returns -201
 * (or null) when its native symbol cannot be linked. Callers take the instance from getInstance,
 * open the decoder, decode byte buffers or set parameters, and close it at the end. An open flag
 * on the instance gates decoding, the version query and every parameter setter. Open sets the flag
 * and a close that returns zero clears it. The bulk setters repeat the single parameter call over
 * fixed item numbers in one group. The feature and licence wrappers skip the open check and go
 * straight to native code.
 */
package com.hd.decoder;

import android.content.Context;
import android.util.Log;

/**
 * Holds one piece of Java-side state, the open flag; everything else is forwarded to native
 * methods bound to this class.
 */
public class Decoder_jni {

    /**
     * Stays null until the first getInstance call, then holds the one instance handed to every
     * later caller.
     */
    private static Decoder_jni mNativeMethod = null;
    private static final String TAG = "Decoder_jni";
    private static final String VER = "1.1.3.20230308";
    /**
     * Read by every gated method: 0 means closed, and decoder_iOpen writes 1. It is an instance
     * field, so an object made with the implicit public constructor starts closed, even after an
     * open on the shared instance.
     */
    private int if_decoder_opened = 0;//定义JNI是否打开标志位，0表示未打开

    static {
        // A failed load is only logged, so the class still initialises. Each native method then
        // throws UnsatisfiedLinkError when called, which the wrappers below catch and turn into
        // -201 or null.
        try {
            //载入解码JNI库
            System.loadLibrary("decoder_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load jni.so failed");
        }
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Decoder_jni getInstance() {
        if (mNativeMethod == null) {
            mNativeMethod = new Decoder_jni();
        }
        return mNativeMethod;
    }


    // 打开解码器
    private native int native_decoder_iOpen(Context Instance, String lpDecConf, String lpDecModule);
    public int decoder_iOpen(Context Instance, String lpDecConf, String lpDecModule) {
        int nReturnValue;
        try {
            // No open check here: this call is what makes the gated methods usable.
            nReturnValue = native_decoder_iOpen(Instance, lpDecConf, lpDecModule);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "not native method found for decoder_iOpen");
            return -201;
        }
        // The flag is set whenever the native call returns, whatever the value, so a non-zero
        // native result still counts as open. Only a missing native method leaves the flag unset,
        // with -201 returned.
        if_decoder_opened=1;//置标志位=1，表示已经打开JNI
        return nReturnValue;
    }


    // 关闭解码器
    private native int native_decoder_iClose(int nMachineID);
    /**
     * Unlike decode or the setters, close does not check the flag first, so it reaches native code
     * even before any open.
     */
    public int decoder_iClose(int nMachineID) {
        Log.d(TAG, "decoder_iClose begin");
        int nReturnValue;
        try {
            nReturnValue = native_decoder_iClose(nMachineID);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "not native method found for decoder_iClose");
            nReturnValue = -201;
        }
        // Only a zero result clears the flag. A non-zero native result or -201 leaves the gated
        // calls enabled.
        if (nReturnValue == 0) {
            if_decoder_opened = 0;//置标志位=0,表示JNI关闭
        }
        return nReturnValue;
    }


    // 开始解码，缓存模式，返回解码结果
    private native Result native_decoder_iDecode(byte[] pData, int nLen, int nMachineID);
    /**
     * pData and nLen go to native code unchanged; nLen is not compared with pData.length on the
     * Java side.
     */
    public Result decoder_iDecode(byte[] pData, int nLen, int nMachineID) {
        Result DecResult = null;
        // Returns null when the decoder is not open, when the native method is missing, and when
        // native code returns null, so a caller cannot tell these cases apart.
        if (if_decoder_opened != 0) {//判断JNI是否已经打开，是
            try {
                DecResult = native_decoder_iDecode(pData, nLen, nMachineID);//调用底层JNI解码函数
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "not native method found for decoder_iDecode");
            }
        } else
            Log.e(TAG, "not open, you need open first");
        return DecResult;
    }
	
    //开始解码，缓存模式，返回多码解码结果，将多码信息放置到ResultMulti中
    private native ResultMulti[] native_decoder_iDecodeMultiBar(byte[] pData, int nLen, int nMachineID);
    /**
     * Same gating and null results as decoder_iDecode, but the native side returns an array of
     * ResultMulti objects.
     */
    public ResultMulti[] decoder_iDecodeMultiBar(byte[] pData, int nLen, int nMachineID) {
        ResultMulti[] DecResultMulti = null;
        if (if_decoder_opened != 0) {
            try {
                DecResultMulti = native_decoder_iDecodeMultiBar(pData, nLen, nMachineID);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "not native method found for decoder_iDecodeMultiBar");
            }
        } else
            Log.e(TAG, "not open, you need open first");
        return DecResultMulti;
    }

	
    // 获取算法版本号
    private native byte[] native_decoder_iGetDecoderVer();
    public String decoder_iGetDecoderVer() {
        Log.d(TAG, "decoder_iGetDecoderVer begin");
        // Gated like decode, so the version cannot be read before a successful open; null comes
        // back when closed or when the native method is missing.
        if (if_decoder_opened != 0) {
            try {
                // The returned bytes become text with the platform default charset.
                return new String(native_decoder_iGetDecoderVer());
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "not native method found for GetDecoderVer");
            }
        } else
            Log.e(TAG, "not open, you need open first");
        return null;
    }

    //配置解码器参数
    private native int native_decoder_iSetParameter(int Group , int Item, int dwvalue);
    /**
     * Single-item setter that the bulk setters below build on by calling the same native method
     * directly.
     */
    public int decoder_iSetParameter(int Group , int Item, int dwvalue) {
        int nReturnValue;
        // -202 marks a call made before open, kept apart from -201 for a missing native method.
        if (if_decoder_opened == 0) {
            Log.e(TAG, "not open, you need open first");
            return -202;
    	}else {
            try {
                nReturnValue = native_decoder_iSetParameter(Group, Item, dwvalue);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "not native method found for decoder_iSetParameter");
                nReturnValue = -201;
            }
    	}
  	
  	
       return nReturnValue;
    }

    /**
     * Writes the same dwvalue to items 1 to 19 and 21 to 30 of group 268439552, 29 native calls in
     * a row, after one open check.
     */
    public int decoder_iSetBarcode1D(int dwvalue) {
      Log.d(TAG, "decoder_iSetBarcode1D begin");
      int nReturnValue;
      if (if_decoder_opened == 0) {
        Log.e(TAG, "not open, you need open first");
        return -202;
      }
      try {
        // Each item gets its own call. A link error stops the sequence at once and returns -201;
        // items already sent before it stay applied.
        nReturnValue = native_decoder_iSetParameter(268439552, 1, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        // nReturnValue is overwritten by each call, so the native result of item 1 is lost here.
        nReturnValue = native_decoder_iSetParameter(268439552, 2, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 3, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 4, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 5, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 6, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 7, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 8, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 9, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 10, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 11, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 12, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 13, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 14, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 15, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 16, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 17, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 18, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 19, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        // Item 20 is not sent; numbering resumes at 21.
        nReturnValue = native_decoder_iSetParameter(268439552, 21, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 22, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 23, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 24, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 25, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 26, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 27, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 28, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 29, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 30, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      // Only the native result of item 30 reaches the caller. A non-zero result from any earlier
      // item is overwritten and not reported.
      return nReturnValue;
    }

    /**
     * Writes dwvalue to items 32 to 39, 41 and 42 of the same group, 10 native calls, with the
     * same stop-on-link-error rule as the 1D setter.
     */
    public int decoder_iSetBarcode2D(int dwvalue) {
      Log.d(TAG, "decoder_iSetBarcode2D begin");
      int nReturnValue;
      if (if_decoder_opened == 0) {
        Log.e(TAG, "not open, you need open first");
        return -202;
      }
      try {
        // Item 31 is not sent; the 2D range starts at 32.
        nReturnValue = native_decoder_iSetParameter(268439552, 32, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 33, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 34, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 35, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 36, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 37, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 38, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 39, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        // Item 40 is not sent.
        nReturnValue = native_decoder_iSetParameter(268439552, 41, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      try {
        nReturnValue = native_decoder_iSetParameter(268439552, 42, dwvalue);
      } catch ( UnsatisfiedLinkError e ) {
        Log.e(TAG, "not native method found for decoder_iSetParameter");
        return -201;
      }
      // Returns the native result for item 42 alone; earlier results are overwritten.
      return nReturnValue;
    }

    public int decoder_iSetBarcodeAll(int dwvalue) {
      Log.d(TAG, "decoder_iSetBarcodeAll begin");
      int nReturnValue;
      // Duplicates the check each inner setter makes, so a closed decoder yields -202 without
      // logging either inner setter's begin message.
      if (if_decoder_opened == 0) {
        Log.e(TAG, "not open, you need open first");
        return -202;
      }
      // The 1D result is overwritten on the next line, so even a -201 from the 1D sequence does
      // not stop the 2D sequence from running.
      nReturnValue = decoder_iSetBarcode1D(dwvalue);
      nReturnValue = decoder_iSetBarcode2D(dwvalue);
      // For example, if the 1D sequence returned -201 and the 2D sequence returned 0, the caller
      // sees 0.
      return nReturnValue;
    }

    private native int native_get_feature(Context Instance,String lpDecConf);
    /**
     * No open check, so this can run before decoder_iOpen; it returns the native result or -201.
     */
    public int get_feature(Context Instance,String lpDecConf) {
    	int nReturnValue;
        try {
            nReturnValue = native_get_feature(Instance,lpDecConf);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "not native method found for get_feature");
            nReturnValue = -201;
        }
        return nReturnValue;
    }

    private native int native_generate_license(Context Instance,String sLicString,String Licence,int iAuthCount,String sAuthorName,String mDate);
    /**
     * Also ungated: all six arguments go to native code as given and only a missing native method
     * is handled here, as -201.
     */
    public int generate_license(Context Instance,String sLicString,String Licence,int iAuthCount,String sAuthorName,String mDate) {
        int nReturnValue;
        try {
            nReturnValue = native_generate_license(Instance,sLicString,Licence,iAuthCount,sAuthorName, mDate);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "not native method found for generate_license");
            nReturnValue = -201;
        }
        return nReturnValue;
    }

	private native int native_query_activate_counts(Context Instance,String sLicString,int iAuthCount, String sAuthorName,String mDate, int[] qRetCounts);
	/**
	 * Ungated; the qRetCounts array reference is passed to native code as is, and the int result
	 * is the native return value or -201.
	 */
	public int query_activate_counts(Context Instance,String sLicString,int iAuthCount, String sAuthorName,String mDate, int[] qRetCounts) {
	    int nReturnValue;
	    try {
	        nReturnValue = native_query_activate_counts(Instance,sLicString,iAuthCount,sAuthorName, mDate,qRetCounts);
	    } catch (UnsatisfiedLinkError e) {
	        Log.e(TAG, "not native method found for query_activate_counts");
	        nReturnValue = -201;
	    }
	    return nReturnValue;
	}
}
