/*
 * Chooses which AID file names the native EMV kernel uses, with a contact path and a contactless
 * path. A process-wide volatile flag, set through setMultipleAid, decides the branch. When the
 * caller passes true but the flag is false, the kernel's default names are restored. Otherwise the
 * current names are read from the kernel, the AID and other-AID names are replaced with paths
 * under the app's files directory, and the structure is written back. Contact uses F_tmaidc.dat
 * and F_tmaido.dat; contactless uses F_tmaidl.dat and F_tmaidt.dat.
 */
package com.dorvafen.ysdk.emv.config;

import com.dorvafen.emv.EmvStEmvFile;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;

import app.codec.BytesUtil;

import java.io.File;

public class MultipleAidConfig {
    /**
     * Volatile so a value set on one thread is seen by the apply methods on another; starts false,
     * meaning default files until setMultipleAid(true) is called.
     */
    private static volatile boolean multipleAid = false;

    public static boolean isMultipleAid() {
        Logger.debugLong("MultipleAIDConfig", "isMultipleAID:" + multipleAid);
        return multipleAid;
    }

    public static void applyContactAidFiles(boolean isSupport) {

        // Cases: isSupport true with flag false restores defaults; isSupport true with flag true
        // writes the custom names; isSupport false writes the custom names whatever the flag
        // holds.
        if (isSupport && !isMultipleAid()) {
            setDefaultAidFile();
            return;
        }
        EmvStEmvFile stEmvFiles = new EmvStEmvFile();
        // Reads the kernel's current names first so every field not overwritten below is written
        // back with its existing value.
        NativeClassEmv.EMV_GetFileName(stEmvFiles);
        Logger.debugLong("MultipleAIDConfig", new String(stEmvFiles.szFile_AID).trim());
        // The path is the absolute files-directory path plus the separator and file name, copied
        // to the start of the field with its full byte length.
        BytesUtil.copyPrefix(stEmvFiles.szFile_AID, (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidc.dat").getBytes(), (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidc.dat").getBytes().length);
        BytesUtil.copyPrefix(stEmvFiles.szFile_AidOther, (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaido.dat").getBytes(), (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaido.dat").getBytes().length);

        Logger.debugLong("MultipleAIDConfig", "ic EMV_SetFileName start");
        NativeClassEmv.EMV_SetFileName(stEmvFiles);
    }


    public static void setDefaultAidFile() {
        NativeClassEmv.EMV_SetFileNameDefault();
    }


    public static void setMultipleAid(boolean multipleAid) {
        Logger.debugLong("MultipleAIDConfig", "setMultipleAID:" + multipleAid);
        MultipleAidConfig.multipleAid = multipleAid;
    }

    public static void applyRfAidFiles(boolean isSupport) {
        if (isSupport && !isMultipleAid()) {
            setDefaultAidFile();
            return;
        }
        EmvStEmvFile stEmvFiles = new EmvStEmvFile();

        NativeClassEmv.EMV_GetFileName(stEmvFiles);
        Logger.debugLong("MultipleAIDConfig", new String(stEmvFiles.szFile_AID).trim());

        BytesUtil.copyPrefix(stEmvFiles.szFile_AID, (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidl.dat").getBytes(), (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidl.dat").getBytes().length);
        BytesUtil.copyPrefix(stEmvFiles.szFile_AidOther, (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidt.dat").getBytes(), (App.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "F_tmaidt.dat").getBytes().length);

        Logger.debugLong("MultipleAIDConfig", "rf EMV_SetFileName start");
        NativeClassEmv.EMV_SetFileName(stEmvFiles);

        // Reads the names back after setting them so the log shows what the kernel now reports,
        // not what was requested.
        NativeClassEmv.EMV_GetFileName(stEmvFiles);
        Logger.debugLong("MultipleAIDConfig", "rf after EMV_SetFileName AID = " + new String(stEmvFiles.szFile_AID).trim());
    }
}
