/*
 * Builds a printout by adding text and image views to a vertical layout, then snapshots that
 * layout into one bitmap when printing starts. The bitmap is written as a BMP file, and a
 * gray-level command plus the file path are sent to the printer firmware on a background thread;
 * the outcome reaches the caller through the listener as a status code. One shared instance holds
 * the layout, the append counter and the settings from setConfig. initPrinter must run before any
 * append or startPrint, since it creates the layout those calls use.
 */
package com.dorvafen.ysdk.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.BmpEncoder;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.yapi.device.printer.Printer;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrinterService extends Printer.Stub {
	private static final String TAG = "PrinterService";
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile PrinterService instance = null;
	/**
	 * One worker thread, so print jobs run one at a time in the order startPrint submits them.
	 */
	private static final ExecutorService printExecutor = Executors.newSingleThreadExecutor();
	private final Context context;
	/**
	 * Set by the worker just before doPrint and cleared there after use; doPrint reads only this
	 * field.
	 */
	private Bitmap printBitmap;

	private View rootView; // 根布局
	private LinearLayout printLayout;//整体打印的时候为线性布局
	private int appendedCount = 0;
	private Typeface typeface;
	/**
	 * True while the worker runs a job; getStatus reports busy from it, and the worker uses it to
	 * reject an overlapping job.
	 */
	private final AtomicBoolean printing = new AtomicBoolean(false);
	private String bitmapPath = "/data/dorvafen/esc.bmp";
	
	private int grayLevel = 30; // 默认打印浓度
    /**
     * 3 is View.TEXT_DIRECTION_LTR; setConfig can override it.
     */
    private int textDirection = 3;
    
	private PrinterService(Context context) {
		// Keeps the application context so the singleton does not hold on to a caller's activity.
		this.context = context.getApplicationContext();
		if(this.context == null){
			Logger.errorString(TAG, "Context is null");
		}
		typeface = null; // 获取系统默认字体
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static PrinterService getInstance(Context context) {
		if (instance == null) {
			synchronized (PrinterService.class) {
				if (instance == null) {
					instance = new PrinterService(context);
				}
			}
		}
		return instance;
	}

    @SuppressLint("NewApi")
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int PRINT_WIDTH = 384; // 固定打印头宽度为384
		int originalWidth = bitmap.getWidth();
		// Only wider bitmaps are scaled, and both axes by the same factor, so the aspect ratio
		// holds: 576x1000 gives a scale of 0.667 and about 384x667.
		if (originalWidth > PRINT_WIDTH) {
			float scale = PRINT_WIDTH * 1.0f / originalWidth;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * 截图
	 */
	private Bitmap captureView(View v) {
		// UNSPECIFIED in both directions lets the layout take its natural size, so a long receipt
		// is measured at its full height.
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		// The last page's cache bitmap was recycled once copied: drop it, so that a page of the
		// same size is not drawn into it.
		v.destroyDrawingCache();
		v.buildDrawingCache();

		Bitmap bitmap = v.getDrawingCache();
		// The drawing cache can come back null, for example when the view is too large for it; the
		// view is then drawn by hand into a new bitmap of the same size.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
			canvas.setBitmap(null);
		}
		return bitmap;
	}

	private TextView createTextView(String text, int fontSize, boolean isBold, PrintStyle style) {
		TextView tv = new TextView(context);
		final int PRINT_WIDTH = 384;
		// Every line is 384 pixels wide, the head width, so gravity from the style aligns text
		// across the whole paper.
		tv.setLayoutParams(new ViewGroup.LayoutParams(PRINT_WIDTH,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		SpannableString spannableString = new SpannableString(text);
		// The size is in pixels, not dips, because the second argument is false.
		AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(fontSize, false);
		spannableString.setSpan(fontSizeSpan, 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
		tv.setTextColor(Color.BLACK);
		if (typeface != null) {
			tv.setTypeface(typeface); // 设置字体
		}
		tv.setTextDirection(textDirection);
		// Line spacing is padding above and below each line; the left margin is padding too, so it
		// narrows the text area.
		tv.setPadding(style.getMarginX(), style.getLineSpace(), 0, style.getLineSpace());
		tv.setGravity(style.getGravity());
		if(isBold) {
			tv.getPaint().setFakeBoldText(isBold);
		}
		if(style.isUnderline()){ // 下划线
			// The underline flag is added to the existing paint flags, and antialiasing is
			// switched on afterwards.
			tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		    tv.getPaint().setAntiAlias(true);
		}
		return tv;
	}
	
	private int getBatteryLevel() {
		// Needs the context from the constructor; the capacity property is a percentage of full
		// charge.
		BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		// 电池电量，范围0-100
		int batLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		Logger.infoString(TAG, "battery level: " + batLevel);
       	return batLevel;
    }

	private String createBitmapPath() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		String path = sdcardPath + File.separator + "dorvafen" + File.separator + "print.bmp";
		File file = new File(path);
		// The parent folder is created if it is missing; the path itself is always the same, so
		// each print overwrites the previous file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return path;
	}
	
	 /**
     * 根据电量和设置的打印浓度计算最终打印浓度
     * */
    private int computeGrayLevel() {
    	int batteryLevel = getBatteryLevel(); // 获取电池的电量
    	int printerGrayLevel = 0;
    	// The values -1 to -3 choose automatic modes where a lower battery gives a darker print;
    	// other values pass through unchanged. Integer division truncates: mode -2 at 55 percent
    	// gives 20 + 45*10/90 = 25, at 100 percent gives 20, at 10 percent gives 30.
    	switch (grayLevel) {
        case -3:
            printerGrayLevel = 30 + (100 - batteryLevel) * (40 - 30) / (100 - 10);
            break;
        case -2:
            printerGrayLevel = 20 + (100 - batteryLevel) * (30 - 20) / (100 - 10);
            break;
        case -1:
            printerGrayLevel = 10 + (100 - batteryLevel) * (20 - 10) / (100 - 10);
            break;
        default:
            printerGrayLevel = grayLevel;
            break;
        }
        Logger.infoString(TAG, String.format("battery level:%d, printer gray:%d",
                  batteryLevel, printerGrayLevel));
        return printerGrayLevel;
    }

    /**
     * Maps internal results to caller codes: 1 gives 0 for success, 0 gives -1005, -1 gives -1004
     * for busy, -102 gives -1001, anything else -1999.
     */
    private int toPrinterStatus(int value) {
        int status = 0;
        switch (value) {
            case 1:
                status = 0;
                break;
            case 0:
                status = -1005;
                break;
            case -1:
                status = -1004;
                break;
            case -102:
                status = -1001;
                break;
            default:
                status = -1999;
                break;
        }
        return status;
    }

    private Bitmap scaleToPrintWidth(Bitmap bitmap) {
        final int PRINT_WIDTH = 384;
        int originalWidth = bitmap.getWidth();
        if (originalWidth > PRINT_WIDTH) {
            // 超过指定宽度进行缩放
            bitmap = scaleBitmap(bitmap);
        }
        return bitmap;
    }
	
	
    private void doPrint(final OnPrintListener listener) throws RemoteException {
    	
    	// -1012 tells the listener there was nothing to print.
    	if (printBitmap == null) {
    		Logger.errorString(TAG, "===bitmap == null====");
    		listener.onPrintResult(-1012);
    		return;
    	}
        // For a snapshot no wider than 384, this returns printBitmap itself rather than a copy.
        Bitmap bitmap = scaleBitmap(printBitmap);
        String pathTmp = this.createBitmapPath();
        if (TextUtils.isEmpty(pathTmp)){
        	pathTmp = bitmapPath; // 读取到路径出现异常的话，使用默认的文件路径
        }
        bitmapPath = pathTmp;
    	boolean saveBitmap = saveBitmap(bitmap, bitmapPath);
    	int printerStatus;
    	boolean printSuccess = false;
    	if(saveBitmap){
    		int printerGrayLevel = computeGrayLevel();  // get print gray
            // The gray command goes first and the path command follows, in one write to the
            // firmware.
            String writeToPrinter = HardwareCommands.FirmwareInfo.buildGrayCommand(printerGrayLevel); 
            String bitmapCommand = HardwareCommands.FirmwareInfo.buildPathCommand(bitmapPath);
            writeToPrinter += bitmapCommand;
            Logger.infoString(TAG, "print write " + writeToPrinter);
            int value = HardwareCommands.FirmwareInfo.sendPrintCommand(writeToPrinter);
            if (value == 0){
               printSuccess = true;
            } else {
               printSuccess = false;
            } 
            // Only the firmware reply 0 counts as success; every other reply maps to -1005.
            printerStatus = toPrinterStatus(printSuccess ? 1 : 0);
    	}else{
    		// -1014 means the BMP file could not be written, and the firmware is not contacted.
    		printerStatus = -1014;
    	}
        
        listener.onPrintResult(printerStatus);
    	// The check avoids a second recycle, since saveBitmap may already have recycled this same
    	// object.
    	if(!printBitmap.isRecycled()){
    		printBitmap.recycle();
    		printBitmap = null;
    	}
    }
    
	private boolean saveBitmap(Bitmap bm, String name) {
    	Logger.debugLong(TAG, "==========saveBitmap============");
		FileOutputStream fos = null;
		try {
			File file = new File(name);
			file.createNewFile(); 
			fos = new FileOutputStream(file);
			fos.write(BmpEncoder.toBmpBytes(bm));
			// Makes the file readable by the firmware process, which loads the image from the
			// path.
			BytesUtil.chmod("777", name);
			// The encoded bytes are already written, so the bitmap's pixel memory is released
			// here.
			if(!bm.isRecycled()){
				bm.recycle();
			}
			return true;
		} catch (Exception e) {
			Logger.errorString(TAG, "Error saving bitmap: "+ e.getMessage());
			return false;
		} finally {
			try {
				if (fos!= null) {
					fos.close();    // 关闭输出流
				}
			} catch (Exception e) {
				Logger.errorString(TAG, "Error closing file output stream: " + e.getMessage());
			}
			Logger.debugLong(TAG, "saveBitmap end");
		} 
	}

	/**
	 * The typeface argument is a size code for toFontSize, not a font; the font comes from
	 * setConfig. Returns 0 on success, -1006 for empty text and -1000 before initPrinter.
	 */
	public int appendText(String text, int typeface, boolean isBold, PrintStyle style) {
		Logger.infoString(TAG,"========appendPrnStr========");

		if (TextUtils.isEmpty(text)) {
			return -1006;
		}
		if (printLayout == null) {
			return -1000;
		}

		try {
			TextView tv = createTextView(text, toFontSize(typeface), isBold, style);
			printLayout.addView(tv);
			appendedCount++;
			// appendedCount must match the layout's child count. initPrinter and startPrint reset both
			// together.
			return printLayout.getChildCount() == appendedCount ? 0 : -1002;
		} catch (Exception e) {
			Logger.errorString(TAG, "Error appending text: " + e.getMessage());
			return -1002;
		}
	}

	@Override
	public int appendImage(Bitmap bitmap) {
		Logger.infoString(TAG,"========appendImage========");

		if (null == bitmap) {
			return -1006;
		}
		
		try {
			// Images wider than the head are shrunk to 384 pixels; narrower ones are added as they
			// are, without centering or stretching.
			bitmap = scaleToPrintWidth(bitmap); // 此处有缩放的时候生成新的Bitmap
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(bitmap); 
			// Before initPrinter the layout is null; the exception is caught below and reported as
			// -1003.
			printLayout.addView(iv); 
			appendedCount++;
			return printLayout.getChildCount() == appendedCount ? 0 : -1003;
		} catch (Exception e) {
			Logger.errorString(TAG, "Error appending image: " + e.getMessage());
			return -1003;
		}
	}

	@Override
	public int appendPrnStr(String paramString, int paramInt, boolean paramBoolean) {
		// A default style supplies the margin, spacing, gravity and underline for this plain-text
		// form.
		PrintStyle style = new PrintStyle();
		return appendText(paramString, paramInt, paramBoolean, style);
	}
	
	@Override
	public int appendScript(String mixStr, String extraParam){
		Logger.infoString(TAG,"========appendScript========");
		Logger.debugLong(TAG,"text: " + mixStr);
        // A new helper is made on each call, and it receives this service.
        PrintScriptHelper printScriptHelper = new PrintScriptHelper(this, this.context);
		return printScriptHelper.appendScript(mixStr, extraParam);
	}

	@Override
	public void cutPaper() {
		Logger.infoString(TAG,"========cutPaper========");
	}

	@Override
	public void feedPaper(int paramInt, int paramInt1) {
		Logger.infoString(TAG,"========feedPaper========");
		String blank = "                    ";
		// Each step adds one line of spaces at the normal size, so paper advances by paramInt text
		// lines when the job prints.
		for (int i = 0; i < paramInt; i++) {
			try {
				appendPrnStr(blank, 1,false);
			}catch(Exception e ){
				Logger.errorString(TAG, "Error feeding paper: " + e.getMessage());
			}
		}
	}

	@Override
	public int getStatus() {
		// While a job runs the firmware is not queried, and -1004 is returned.
		if (printing.get()) { return toPrinterStatus(-1); } // busy
		Logger.infoString(TAG,"========getStatus========");
	    int status = HardwareCommands.FirmwareInfo.getStatusCode();
        // A positive firmware code counts as ready and gives 0; zero or below gives -1005.
        return status <= 0 ? toPrinterStatus(0) : 0;
    }

	@Override
	public int initPrinter() {
		Logger.infoString(TAG,"========initPrinter========");
		int ret = HardwareCommands.FirmwareInfo.getStatusCode(); 
		// A code of 1 leads to a printer reset before a new layout is made.
		if (ret == 1) {
			HardwareCommands.FirmwareInfo.resetPrinter();
		}
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating again replaces any earlier layout, so anything appended before is dropped.
		rootView = layoutInflater.inflate(R.layout.print, null);
		printLayout = (LinearLayout) rootView.findViewById(R.id.layout); 
		appendedCount = 0;
		Logger.debugLong(TAG, "========initPrinter========" + ret);
		return toPrinterStatus(ret);
	}

	@Override
	public void setConfig(Bundle config) {
		Logger.infoString(TAG,"========setConfig========");
        if (null == config) {
        	Logger.debugLong(TAG, "setConfig: bundle is null");
        	return;
        }
        // Keys left out of the bundle restore the defaults rather than keeping earlier values.
        grayLevel = config.getInt("graylevel", 30);
        textDirection = config.getInt("text_direction", 3);
        String fontPath = config.getString("typefacePath", null);
        Logger.debugLong(TAG, "Font Path: " + fontPath);
        // The font is loaded only from a non-empty path to a file that exists and can be read;
        // otherwise the system font is used again.
        if (TextUtils.isEmpty(fontPath) || !FileUtil.fileExists(fontPath) || !FileUtil.canReadFile(fontPath)) {
        	typeface = null;
        } else {
        	typeface = Typeface.createFromFile(fontPath);
        }
	}

	@Override
	public int startPrint(final OnPrintListener listener) throws RemoteException {
		Logger.infoString(TAG,"========startPrint========");
		// -2 is returned directly because no listener exists to report through.
		if (null == listener) { return -2; }//空指针
	    	
		  // printLayout must come from initPrinter; this line throws if it was never called.
		  int childCount = printLayout.getChildCount();
		  // An empty layout is reported to the listener as -1001, yet the call still returns 0.
		  if (childCount <= 0) {
			  listener.onPrintResult(-1001);
			  return 0;
		  }
		  Bitmap captured = this.captureView(printLayout);
		  // The copy lets the capture go and outlives the layout, which is cleared next so that
		  // new content can be appended while this job is printing.
		  final Bitmap jobBitmap = captured.copy(captured.getConfig(), false);
		  captured.recycle();
		  printLayout.removeAllViews();
		  appendedCount = 0;
		  int status = getStatus();
		  // Only a ready printer gets a job; any other status goes straight to the listener, and
		  // that snapshot is dropped.
		  if (status == 0) {
			  printExecutor.execute(new Runnable() {
				  @Override
				  public void run() {
					  // If a job is already marked as printing, this job is refused with -1004 and
					  // its bitmap is not printed.
					  if (!printing.compareAndSet(false, true)) {
						  try {
							  listener.onPrintResult(-1004);
						  } catch (RemoteException e) {
							  Logger.errorString(TAG, "Error in print listener: " + e.getMessage());
						  }
						  return;
					  }
					  try {
						  printBitmap = jobBitmap;
						  doPrint(listener);
					  } catch (Exception e) {
						  e.printStackTrace();
					  } finally {
						  // Clearing in finally keeps the service from staying busy after an
						  // exception in doPrint.
						  printing.set(false);
					  }
				  }
			  });
		  } else {
			  listener.onPrintResult(status);
		  }
		  return 0;
    }
	
    /**
     * Codes 0, 1 and 2 select 16, 24 and 32 pixels; any other value is taken as the pixel size
     * itself, so 20 gives 20 pixels.
     */
    private static int toFontSize(int type) {
        switch (type) {
            case 0:
                return 16; // smallest
            case 1:
                return 24; // normal
            case 2:
                return 32; // big
        }
        return type;
    }
}
