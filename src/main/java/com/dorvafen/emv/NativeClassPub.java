/*
 * Loads the native library mfemv when the class is first initialized, then lets load_dll prepare
 * that library's data files. load_dll hands native code the app's private files directory and
 * copies bundled raw resources into it as F_*.dat and F_*.idx files. Only after that does it call
 * NativeClassEmv.EMV_SetFileNameDefault.
 */
package com.dorvafen.emv;

import android.content.Context;
import android.util.Log;

import app.codec.BytesUtil;

import com.dorvafen.ysdk.Logger;

import java.io.File;

public class NativeClassPub {

    private static String LOG_TAG = "NativeClassPub";
    private static final String TAG = "NativeClassPub";
    private static String EMV_L2_SO = "mfemv";

    static {
        System.loadLibrary(EMV_L2_SO);
    }

    /**
     * app_data_path must end with a separator, because each file name is appended straight onto
     * it.
     */
    public static void copyPath(Context context, String app_data_path) {
        Logger.infoString(TAG, "===========m_app_data_path=========" + app_data_path);
        BytesUtil.copyRawResourceToFile(context, R.raw.f_prmacq_dat, app_data_path + "F_prmacq.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_prmacq_idx, app_data_path + "F_prmacq.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_srdata_dat, app_data_path + "F_srdata.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_srdata_idx, app_data_path + "F_srdata.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_blcert_dat, app_data_path + "F_blcert.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_blcert_idx, app_data_path + "F_blcert.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_capk_dat, app_data_path + "F_capk.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_capk_idx, app_data_path + "F_capk.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_dat, app_data_path + "F_tmaid.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_idx, app_data_path + "F_tmaid.idx");
        // Some targets share a source: f_tmaid feeds F_tmaid, F_tmaidc and F_tmaidl, and f_tmaido
        // feeds F_tmaido, F_tmaidt and F_drl. Each group therefore starts with identical contents.
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_dat, app_data_path + "F_tmaidc.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_idx, app_data_path + "F_tmaidc.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_dat, app_data_path + "F_tmaidl.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaid_idx, app_data_path + "F_tmaidl.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_dat, app_data_path + "F_tmaido.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_idx, app_data_path + "F_tmaido.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_dat, app_data_path + "F_tmaidt.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_idx, app_data_path + "F_tmaidt.idx");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_ics, app_data_path + "F_ics.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_dat, app_data_path + "F_drl.dat");
        BytesUtil.copyRawResourceToFile(context, R.raw.f_tmaido_idx, app_data_path + "F_drl.idx");
    }

    public static int load_dll(Context context) {
        // The trailing File.separator lets copyPath append bare names, so files + / + F_capk.dat
        // gives a path inside the directory.
        String app_data_path = context.getFilesDir().getAbsolutePath() + File.separator;
        Log.i(LOG_TAG, "before load library");
        Log.i(LOG_TAG, "path:" + app_data_path);
        // getBytes() encodes with the platform default charset and adds no terminating zero byte.
        set_app_path(app_data_path.getBytes());
        copyPath(context, app_data_path);
        Log.i(LOG_TAG, "after load library");
        // The native result is discarded, and load_dll returns 0 regardless.
        NativeClassEmv.EMV_SetFileNameDefault();
        return 0;
    }

    public static native void set_app_path(byte[] app_path);

}
