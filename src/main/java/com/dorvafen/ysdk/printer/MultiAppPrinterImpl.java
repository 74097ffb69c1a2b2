/*
 * Serves print requests from other apps through a Binder stub. Each print call resets the shared
 * PrinterService, applies the caller's Bundle as configuration, queues images or styled text, then
 * starts printing with the caller's listener and returns that result. All callers share one
 * instance, and the print methods lock it so two jobs cannot interleave their steps.
 */
package com.dorvafen.ysdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import app.codec.HardwareCommands;
import app.codec.QrCodeEncoder;

import com.google.zxing.WriterException;
import com.dorvafen.yapi.device.printer.MulPrintStrEntity;
import com.dorvafen.yapi.device.printer.MultipleAppPrinter;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.ysdk.Logger;

import java.util.List;

/**
 * @Description 多应用打印实现类
 * <p>
 */
 public class MultiAppPrinterImpl extends MultipleAppPrinter.Stub {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static MultiAppPrinterImpl instance;
    PrinterService printer;

    private MultiAppPrinterImpl(Context context) {
        printer = PrinterService.getInstance(context);
    }

    public static synchronized MultiAppPrinterImpl getInstance(Context context) {
        // Runs under the class lock, so only the first call builds the instance; later contexts
        // are ignored.
        if (instance == null) {
            instance = new MultiAppPrinterImpl(context);
        }
        Logger.debugLong("LEDServiceImpl", "getInstance()");
        return instance;
    }

    /**
     * @param text 生成二维码图片的内容
     * @param size 二维码尺寸
     * @param options
     * @return 二维码图片Bitmap
     * @Description 生成并获取二维码图例（原始二维码图例）
     * @Note 本接口出错返回null, 否则返回图形对象。
     */
    @Override
    public Bitmap generateQrBitmap(String text, int size, Bundle options) {
        Bitmap bitmap = null;
        try {
            bitmap = QrCodeEncoder.encodeQrSimple(text, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public synchronized int printImage(Bitmap bitmap, OnPrintListener listener, Bundle args) throws RemoteException {
        if (bitmap == null) {
            // -2 signals nothing to print, returned before the printer is reset.
            return -2;
        }
        // The reset comes first so settings and content from an earlier job do not carry into this
        // one.
        printer.initPrinter();
        printer.setConfig(args);
        printer.appendImage(bitmap);
        return printer.startPrint(listener);
    }

    @Override
    public synchronized int printStr(List<MulPrintStrEntity> list, OnPrintListener listener, Bundle args)
            throws RemoteException {
        Logger.warnString("MultipeleAppPrinterImpl", "printStr");
        if (list == null || list.size() == 0) {
            return -2;
        }
        printer.initPrinter();
        printer.setConfig(args);

        PrintStyle style;
        for (MulPrintStrEntity str : list) {
            if (str.getBitmap() != null) {
                printer.appendImage(str.getBitmap());
            }
            // A fresh style per entry keeps spacing, underline and alignment from leaking between
            // entries; setLineSpace stores (yspace - 6) / 2, so 10 becomes 2.
            style = new PrintStyle();
            style.setLineSpace(str.getYspace());
            style.setUnderline(str.isUnderline());
            style.setMarginX(str.getMarginX());
            style.setGravity(str.getGravity());

            // Each entry's image is queued before its text, and any non-zero isBold value prints
            // bold.
            printer.appendText(str.getText(), str.getFontsize(), str.getIsBold() != 0, style);
        }
        int startPrint = printer.startPrint(listener);
        return startPrint;
    }

    @Override
    public int setTagPaper(int i) {
        // Goes straight to the hardware helper without touching the print queue or the instance
        // lock.
        return HardwareCommands.printerSetTagPaper(i);
    }

    @Override
    public int tagLocate() {
        return HardwareCommands.printerLocateTag();
    }

}
