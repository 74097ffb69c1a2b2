/*
 * Exposes a Bluetooth receipt printer to other processes through a binder stub, built as a
 * process-wide singleton from getInstance. Callers must run initializePrinter first. After that
 * they append text rows and images to an offscreen LinearLayout template, then call startPrint. A
 * single worker thread renders the template to a bitmap, scales it down and saves it as a BMP,
 * turns it into printer data with ImageProcessor, and sends it through M66Protocol frames over the
 * shared BluetoothManager. Manager events are relayed to every registered remote callback, and
 * firmware updates run on a second worker. The template is shared by binder threads and the print
 * worker and is guarded by templateLock; deInitialize is one-way and blocks any later
 * initialization.
 */
package com.dorvafen.ysdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.BmpEncoder;
import app.codec.ByteUtils;
import app.codec.BytesUtil;

import com.jieli.jl_bt_ota.interfaces.OtaEventListener;
import com.jieli.jl_bt_ota.interfaces.ResultCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.m.m;
import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterCallback;
import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterService;
import com.dorvafen.yapi.device.bluetoothprinter.IFirmwareUpdateCallback;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.FileUtil;
import com.dorvafen.ysdk.protocol.M66Protocol;
import com.dorvafen.ysdk.printer.bluetooth.gatt.GattController;
import com.dorvafen.ysdk.printer.bluetooth.gatt.JlOtaManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each public override can be called from another process through the generated stub, so these
 * methods may run on any binder thread at the same time as the two worker threads.
 */
public class BluetoothPrinterService extends IBluetoothPrinterService.Stub {
    /**
     * Guards only the creation of the singleton in getInstance; template and callback state use
     * their own locks.
     */
    private static final Object LOCK = new Object();
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed service once
     * another thread has published it.
     */
    private volatile static  BluetoothPrinterService instance=null;
    /**
     * RemoteCallbackList drops callbacks whose process has died, and its broadcast must be
     * bracketed by beginBroadcast and finishBroadcast, which the notify methods do in a finally
     * block.
     */
    private final RemoteCallbackList<IBluetoothPrinterCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Null until initializePrinter stores the shared BluetoothManager, which is why nearly every
     * public method checks it for null before use.
     */
    private volatile BluetoothManager protocol;
    /**
     * Application context set through attachContext when the singleton is first created;
     * initializePrinter throws if it is still null.
     */
    private Context appContext;
    /**
     * Set or cleared by setConfig and applied by applyTextStyle. Rows are rendered to bitmaps as
     * they are appended, so a change only affects rows added afterwards.
     */
    private  Typeface typeface;
    /**
     * Frame builder created in initializePrinter; it is shared by density commands, print data
     * framing and the upgrade manager.
     */
    private M66Protocol packetBuilder;
    /**
     * Built from packetBuilder and protocol in initializePrinter; setUpdaterCallbacks hooks its
     * listener to upgradeCallback.
     */
    private FirmwareUpgradeManager upgradeSender;
    /**
     * Replaced on each startUpdate call. The listeners read this field when an event fires, so a
     * newer call redirects events from an update that is still running.
     */
    private IFirmwareUpdateCallback upgradeCallback;
    /**
     * Recorded by connectToDevice once the device has been found. doUpgrade uses it to look up the
     * GATT device to disconnect.
     */
    private String deviceAddress;
    /**
     * Written by the manager listener and by disconnect, and read by getConnectedDeviceName on
     * binder threads, hence volatile.
     */
    private volatile String connectedDeviceName = null;
    /**
     * Read by executePrint at send time, so a setConfig call made after rows were appended still
     * applies to the next print. True selects the firmware-chunk framing, false the raw command
     * framing.
     */
    private volatile boolean compressData = false;
    /**
     * While true, startUpdate hands the firmware to doUpgrade and returns before it checks
     * initialization or upgradeSender.
     */
    private boolean legacyUpdate = true;
    /**
     * A single thread runs print jobs one at a time in submission order, so two jobs never write
     * the shared BMP file at once. Daemon threads do not keep the process alive.
     */
    private final ExecutorService printExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BluetoothPrinter-Worker");
        t.setDaemon(true);
        return t;
    });
    /**
     * A separate worker, so a long firmware transfer and print jobs do not queue behind each
     * other.
     */
    private final ExecutorService updateExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Update-Worker");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set true only at the end of a successful initializePrinter, so a thread that sees true also
     * sees the fields assigned before it.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * One-way flag: set on the first deInitialize and never cleared, which makes initializePrinter
     * return false and registerCallback ignore new callbacks.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    private BluetoothPrinterService() {}
    /**
     * Keeps the application context, which lives as long as the process, rather than the caller's
     * context; a null argument leaves the previous value.
     */
    public void attachContext(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * Template container inside rootView. Text rows are added as ImageViews holding rendered
     * bitmaps, blank lines as transparent TextViews, and executePrint renders and then removes
     * them.
     */
    private LinearLayout templateLayout;
    /**
     * Inflated print_layout root; templateLayout is looked up inside it and the root is kept as a
     * field.
     */
    private View rootView;
    /**
     * Serializes appends from binder threads with the print worker's render-and-clear step on
     * templateLayout.
     */
    private final Object templateLock = new Object();

    /**
     * Bridges FirmwareUpgradeManager events to upgradeCallback: start, block progress and error. A
     * RemoteException from the client is rethrown unchecked on the thread that raised the event.
     */
    private void setUpdaterCallbacks() {
        if (upgradeSender != null) {
            upgradeSender.setListener(new FirmwareUpgradeManager.UpgradeListener() {
                @Override
                public void onUpgradeStart(String tag, int iMaxTransmissionUint, int iFileSize) {
                    if (upgradeCallback != null) {
                        try {
                            upgradeCallback.onUpgradeStarted();
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public void onBlockProgress(int length, int seq, int iTotalSize, int iCurSize, int percent) {
                    if (upgradeCallback != null) {
                        try {
                            // Only the percentage is forwarded, with a fixed type of 1; the block
                            // length, sequence and byte counts are dropped.
                            upgradeCallback.onUpgradeProgress(1, percent);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }

                }

                @Override
                public void onUpgradeError(String tag, int iReason) {
                    if (upgradeCallback != null) {
                        try {
                            upgradeCallback.onUpgradeError(tag, iReason);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Build and send density command packet
     */
    private int sendDensityCommand(byte density) {
        // Returns -1 before initializePrinter has run. setPrinterDensity reserves -2 for bad
        // input, so callers can tell the two apart.
        if (packetBuilder == null || protocol == null) {
            Log.e("BluetoothPrinterService", "Protocol or bluetooth manager not initialized");
            return -1;
        }

        try {
            byte[] densityPacket = packetBuilder.buildPrintDensity(density);
            // A null frame means no reply was received; only a frame with responseCode 0 counts as
            // success. Any other code, or an exception while building or sending, gives -1.
            M66Protocol.Frame response = protocol.sendData(densityPacket);

            if (response != null && response.responseCode == 0) {
                Log.d("BluetoothPrinterService", "Set printer density success: " + density);
                return 0;
            } else {
                Log.e("BluetoothPrinterService", response != null
                        ? "Set printer density failed, response code: " + response.responseCode
                        : "Set printer density failed, no response");
                return -1;
            }
        } catch (IllegalArgumentException e) {
            Log.e("BluetoothPrinterService", "Invalid density parameter", e);
            return -1;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Set printer density failed", e);
            return -1;
        }
    }

    /**
     * Apply text styling to TextView
     */
    private void applyTextStyle(TextView textView, String text, int fontSize, int style) {
        // An empty string leaves the view untouched, so createTableRow only calls this for columns
        // it keeps visible.
        if (textView == null || TextUtils.isEmpty(text)) {
            Log.w("BluetoothPrinterService", "TextView is null or text is empty");
            return;
        }

        Log.d("BluetoothPrinterService", "Setting text: '" + text + "', size: " + fontSize +
                ", style: " + style);

        // With no typeface configured, the view keeps the font from the table layout XML.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        // Black is forced before styling because every style except invert expects black text on
        // the white bitmap background.
        textView.setTextColor(Color.BLACK);  // 强制黑色文本

        // Set base text
        SpannableString spannableString = new SpannableString(text);
        // Set font size
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize);
        // The single-argument AbsoluteSizeSpan takes pixels, so a font size of 24 draws 24 px
        // glyphs whatever the screen density. The span covers the whole string.
        spannableString.setSpan(sizeSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The text must be set before applyStyleMode, because the italic branch reads getText back
        // to keep this size span.
        textView.setText(spannableString);
        // Apply style-specific settings
        applyStyleMode(textView, text, style);

        textView.setVisibility(View.VISIBLE);
        Log.d("BluetoothPrinterService", "TextView configured: text='" + textView.getText() +
                "', textColor=" + textView.getCurrentTextColor());
    }

    /**
     * Style is matched as one exact code, not as combined bits: 5, which would be underline plus
     * bold, matches no case and falls to default, giving plain black text.
     */
    private void applyStyleMode(TextView textView, String text, int style) {
        switch (style) {
            case 1: // Underline
                // setFlags replaces every paint flag with the underline flag, so anti-aliasing has
                // to be turned back on on the next line.
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.getPaint().setAntiAlias(true);
                break;
            case 2: // Italic
                applyItalicText(textView, text);
                break;
            case 4: // Bold
                textView.getPaint().setFakeBoldText(true);
                break;
            case 8: // Invert
                // Rotate and add background for inverted text
                textView.setRotation(180);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.BLACK);
                break;
            case 0: // Print Normal (default)
            default:
                textView.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Apply italic text using SpannableString
     */
    private void applyItalicText(TextView textView, String text) {
        if (textView == null || TextUtils.isEmpty(text)) {
            return;
        }

        // Built from the current text rather than the plain string, so the size span set earlier
        // is kept. The italic span runs from 0 to text.length(), which covers everything because
        // the view holds that same string.
        SpannableString spannableString = new SpannableString(textView.getText());
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        spannableString.setSpan(italicSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        textView.setTextColor(Color.BLACK);
    }

    /**
     * Attach manager listener
     */
    private void attachManagerListener() {
        // Replaces any earlier manager listener and turns manager events into broadcasts to every
        // registered remote callback.
        if (protocol != null) {
            protocol.setListener(new BluetoothManager.BluetoothCallback() {
                @Override
                public void onDeviceFound(BluetoothDeviceInfo device) {
                    if (device != null) {
                        notifyDeviceFound(device.getName(), device.getAddress(),
                                device.isBonded());
                    }
                }

                @Override
                public void onConnectionStateChanged(boolean connected,
                      String deviceName) {
                    // The name is kept only while connected, so getConnectedDeviceName returns
                    // null as soon as a disconnect is reported.
                    connectedDeviceName = connected ? deviceName: null;
                    notifyConnectionState(connected, connectedDeviceName);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e("BluetoothPrinterService", "Bluetooth manager error: " +
                            errorMessage);
                    // Every manager error goes to clients with the same code, 1004, and the
                    // manager's message.
                    notifyError(1004, errorMessage);
                }

                @Override
                public void onDiscoveryFinished() {
                    notifyDiscoveryFinished();
                }

                @Override
                public void onResponse(M66Protocol.Frame frame) {
                    if (frame != null) {
                        Log.d("BluetoothPrinterService", "Packet received: " +
                                ByteUtils.toHexString(frame.tlvs.get(0).value));
                    }
                }
            });
        }
    }


    /**
     * Runs the over-the-air update through JlOtaManager. It fills an OTA config, hands it to the
     * manager and registers a connection listener. Nothing else starts the transfer: status
     * queries and startOta happen only inside that listener, and their events are forwarded to
     * upgradeCallback.
     */
    private void startJlOta(byte[] firmwareData) {
        Logger.infoString(TAG, "------startJLOTA------");
        final JlOtaManager upgrader = new JlOtaManager(App.getInstance());
        com.jieli.jl_bt_ota.model.a_2 config = com.jieli.jl_bt_ota.model.a_2.a();
        config.q(0);
        config.s(true);
        config.m(500);
        config.r(3000);
        config.o(500);
        config.p(false);
        config.u(false);
        config.n(firmwareData);
        upgrader.setOtaConfig(config);
        upgrader.setConnectionListener(new com.jieli.jl_bt_ota.b.a_2() {
            @Override
            public void h(BluetoothDevice device, int status) {
                Logger.infoString(TAG, "onConnection: " + status);
                // Only status 1 moves on. While the manager still reports isConnecting, the
                // callback returns, so a repeated callback during connection does nothing.
                if (status == 1) {
                    if(upgrader.isConnecting()){
                        return;
                    }
                    // requestStatus and startOta are issued back to back; startOta does not wait
                    // for this status result.
                    upgrader.requestStatus(new ResultCallback<m>() {
                        @Override
                        public void onError(BaseError error) {
                            Logger.infoString(TAG, "------onError------");
                            if(error.getCode() == 0 && error.getSubCode() == 0) {
                                m status = upgrader.getStatus();
                                status.p();
                                status.q();
                                status.j();
                                status.o();
                                status.i();
                            }
                            // Every status error reaches the client with the library's message and
                            // code, whether or not the code and subcode were both zero.
                            if (upgradeCallback != null) {
                                try {
                                    upgradeCallback.onUpgradeError(error.getMessage(), error.getCode());
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        @Override
                        public void onResult(m m_status) {
                            Logger.infoString(TAG, "------onSuccess------");
                            m_status.p();
                            m_status.q();
                            m_status.j();
                            m_status.o();
                            m_status.i();
                        }
                    });
                    upgrader.getOtaConfig().n(firmwareData);
                    upgrader.startOta(new OtaEventListener() {
                        @Override
                        public void sendInfo(BaseError baseError) {
                            Logger.infoString(TAG, "------onError------");
                            Logger.infoString(TAG, "error code: " + baseError.getCode() + ", error msg: " + baseError.getMessage());
                            if (upgradeCallback != null) {
                                try {
                                    upgradeCallback.onUpgradeError(baseError.getMessage(), baseError.getCode());
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        // The stop event is reported to the client as a completed update with
                        // success true.
                        @Override
                        public void notifyStop() {
                            Logger.infoString(TAG, "------onStopOTA------");
                            if (upgradeCallback != null) {
                                try {
                                    upgradeCallback.onUpgradeCompleted(true);
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        // The finish event is reported to the client as a cancellation.
                        @Override
                        public void notifyFinish() {
                            Logger.infoString(TAG, "------onCancelOTA------");
                            if (upgradeCallback != null) {
                                try {
                                    upgradeCallback.onUpgradeCancelled();
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        @Override
                        public void setProgress(int type, float progress) {
                            Logger.infoString(TAG, "------onProgress------");
                            Logger.infoString(TAG, "type: " + type + ", progress: " + progress);
                            if (upgradeCallback != null) {
                                try {
                                    // Casting truncates toward zero, so a progress of 99.9 reaches
                                    // the client as 99.
                                    upgradeCallback.onUpgradeProgress(type, (int)progress);
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        @Override
                        public void notifyStart() {
                            Logger.infoString(TAG, "------onStartOTA------");
                            if (upgradeCallback != null) {
                                try {
                                    upgradeCallback.onUpgradeStarted();
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        @Override
                        public void setStatus(String address, boolean isNewReconnectWay) {
                            Logger.infoString(TAG, "------onNeedReconnect------");
                            Logger.infoString(TAG, "addr: " + address + ", isNewReconnectWay: " + isNewReconnectWay);
                            // Reconnection through GattController happens only when the manager's
                            // current config passes the l() check; otherwise the request is just
                            // logged.
                            if (upgrader.getOtaConfig().l()) {
                                GattController.getInstance().reconnect(address, isNewReconnectWay);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Add a blank line
     */
    private void appendBlankLine(int fontSize) {
        // Does nothing before initialization, and appendText still returns 0 in that case.
        if (templateLayout == null || appContext == null) {
            return;
        }

        TextView blankText = new TextView(appContext);

        // Fixed height of 10dp
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f,
                appContext.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        blankText.setLayoutParams(params);

        // Set space content with appropriate font size
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new AbsoluteSizeSpan(fontSize), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        blankText.setText(spannable);

        // Make blank line transparent
        blankText.setTextColor(Color.TRANSPARENT);

        // Blank lines go into the template as views rather than bitmaps, and they are added under
        // the lock shared with executePrint.
        synchronized (templateLock) {
            templateLayout.addView(blankText);
        }
    }

    /**
     * Convert view to bitmap
     */
    private static Bitmap viewToBitmap(View view) {
        // Used both for a single table row in appendText and for the whole template in
        // executePrint. Null means failure and both callers check for it.
        if (view == null) {
            Log.e("BluetoothPrinterService", "View is null");
            return null;
        }

        try {
            // Measure view
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Layout view
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            // Get actual dimensions
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            Log.d("BluetoothPrinterService", "View dimensions: " + width + "x" + height);

            // A view that measures to nothing, such as an empty template, gives null instead of an
            // exception from createBitmap.
            if (width <= 0 || height <= 0) {
                Log.e("BluetoothPrinterService", "Invalid view dimensions: " + width + "x" + height);
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Fill with white background
            canvas.drawColor(Color.WHITE);

            // Ensure all non-inverted text is black before drawing
            forceBlackText(view);

            // Draw view onto canvas
            view.draw(canvas);

            Log.d("BluetoothPrinterService", "Successfully converted view to bitmap: " + width + "x" + height);
            return bitmap;

        } catch (OutOfMemoryError e) {
            Log.e("BluetoothPrinterService", "Out of memory creating bitmap", e);
            return null;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Failed to convert view to bitmap", e);
            return null;
        }
    }

    /**
     * Recursively set all text to black, leaving inverted white text as it is
     */
    private static void forceBlackText(View view) {
        // Only exact Color.WHITE is spared. A transparent blank-line TextView has colour 0, so it
        // is switched to black, which changes nothing visible because its text is a single space.
        // Image views are left as they are.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getCurrentTextColor() != Color.WHITE) {
                textView.setTextColor(Color.BLACK);
            }
            Log.d("BluetoothPrinterService", "Set text color to black for TextView: " +
                    textView.getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                forceBlackText(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Execute print operation
     * Contains all print logic
     */
    private void executePrint(OnPrintListener printListener)
            throws RemoteException {
        // Both bitmaps are declared outside the try so the finally block can recycle them on every
        // path.
        Bitmap bitmap = null;
        Bitmap reducedSizeBitmap = null;
        int renderedCount = 0;

        try {
            Log.d("BluetoothPrinterService", "Starting print execution, template child count: " +
                    (templateLayout != null ? templateLayout.getChildCount() : "null"));

            // Convert view to bitmap with null check
            synchronized (templateLock) {
                // The child count is taken under the same lock as the render, so afterwards only
                // rows that made it into this bitmap are removed. Rows appended by binder threads
                // while the job runs stay for the next print.
                renderedCount = templateLayout != null ? templateLayout.getChildCount() : 0;
                bitmap = viewToBitmap(templateLayout);
            }

            if (bitmap == null) {
                Log.e("BluetoothPrinterService", "Failed to convert printer template to bitmap");
                // Result codes reported to the listener: -1000 for render or scale failure, -1014
                // if the BMP cannot be saved, -1001 if print data cannot be built or sent, and 0
                // on success.
                printListener.onPrintResult(-1000);
                return;
            }

            // Compress the bitmap by downsizing it
            reducedSizeBitmap = BmpEncoder.scaleDown(bitmap);

            if (reducedSizeBitmap == null) {
                Log.e("BluetoothPrinterService", "Failed to compress bitmap");
                printListener.onPrintResult(-1000);
                return;
            }

            // Save bitmap to file for processing
            String workDir = Environment.getExternalStorageDirectory().getPath();
            String bmpFilePath = workDir + File.separator + "dorvafen" + File.separator + "bluetooth_print.bmp";

            Log.d("BluetoothPrinterService", "Print file path: " + bmpFilePath);

            // Create necessary directories
            File printFile = new File(bmpFilePath);
            // getParentFile cannot be null here because the path always contains separators. A
            // failed mkdirs shows up later as a saveBmp failure.
            if (!printFile.getParentFile().exists()) {
                printFile.getParentFile().mkdirs();
            }

            // Save bitmap
            boolean saved = BmpEncoder.saveBmp(reducedSizeBitmap, bmpFilePath);
            if (!saved) {
                Log.e("BluetoothPrinterService", "Failed to save bitmap to file: " + bmpFilePath);
                printListener.onPrintResult(-1014);
                return;
            }

            Log.d("BluetoothPrinterService", "Bitmap saved successfully, file size: " +
                    printFile.length() + " bytes");

            // Process BMP file and generate print data
            byte[] printData = generateBmpPrintData(bmpFilePath);

            // A null or empty result from the BMP conversion is reported as -1001, the same code
            // as a failed send.
            if (printData != null && printData.length > 0) {
                Log.d("BluetoothPrinterService", "Print data generated successfully: " +
                        printData.length + " bytes");

                // Send print data via Bluetooth
                boolean sent = sendPrintData(printData, compressData);
                if (sent) {
                    printListener.onPrintResult(0);
                    Logger.infoString(TAG, "打印成功，数据大小: " + printData.length + " 字节");
                } else {
                    printListener.onPrintResult(-1001);
                    Logger.infoString(TAG, "发送打印数据失败");
                }
            } else {
                Log.e("BluetoothPrinterService", "Failed to generate print data from BMP file");
                printListener.onPrintResult(-1001);
                Logger.infoString(TAG, "生成打印数据失败");
            }

        } finally {
            // Clean up resources
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (reducedSizeBitmap != null && !reducedSizeBitmap.isRecycled()) {
                reducedSizeBitmap.recycle();
            }

            // Clear template
            if (templateLayout != null) {
                // Runs on every outcome, including early returns and exceptions. Each print job
                // therefore removes the rows it rendered, and content appended for a failed print
                // is lost.
                synchronized (templateLock) {
                    // Math.min keeps removeViews in range if the template was cleared, for example
                    // by deInitialize, after the render.
                    templateLayout.removeViews(0, Math.min(renderedCount, templateLayout.getChildCount()));
                }
            }
        }
    }

    /**
     * Find device help method
     */
    private BluetoothDeviceInfo findDevice(String deviceAddress) {
        // Bonded devices are searched before discovered ones, and the first address match wins.
        // String.equals is case-sensitive, so "aa:bb:cc:dd:ee:ff" does not match
        // "AA:BB:CC:DD:EE:FF".
        if (protocol == null) return null;

        // Check bonded devices
        for (BluetoothDeviceInfo bondedDevice : protocol.getBondedDevices()) {
            if (bondedDevice.getAddress().equals(deviceAddress)) {
                return bondedDevice;
            }
        }

        // Check discovered devices
        for (BluetoothDeviceInfo discoveredDevice : protocol.getDiscoveredDevices()) {
            if (discoveredDevice.getAddress().equals(deviceAddress)) {
                return discoveredDevice;
            }
        }

        return null;
    }

    /**
     * Thread-safe singleton pattern
     */
    public static BluetoothPrinterService getInstance(Context context) {
        // Double-checked locking: only the first call's context is attached, and contexts passed
        // in later calls are ignored.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BluetoothPrinterService();
                    instance.attachContext(context);
                }
            }
        }
        return instance;
    }

    /**
     * Create three-column table
     */
    private View createTableRow(String colLeft, String colMiddle, String colRight, int fontSize, int style) {
        Log.d("BluetoothPrinterService", "Creating table data - Left: '" + colLeft +
                "', Center: '" + colMiddle + "', Right: '" + colRight + "'");

        // Create a three-column table layout
        View tableView = LayoutInflater.from(appContext).inflate(R.layout.print_view_table3, null);

        TextView leftTextView = tableView.findViewById(R.id.leftColumn);
        TextView centerTextView = tableView.findViewById(R.id.centerColumn);
        TextView rightTextView = tableView.findViewById(R.id.rightColumn);

        // Set background to white
        tableView.setBackgroundColor(Color.WHITE);

        // Set left column
        if (!TextUtils.isEmpty(colLeft)) {
            applyTextStyle(leftTextView, colLeft, fontSize, style);
        } else {
            // Empty columns are GONE rather than INVISIBLE, so they take no space and the other
            // columns can use the width.
            leftTextView.setVisibility(View.GONE);
        }

        // Set middle column
        if (!TextUtils.isEmpty(colMiddle)) {
            applyTextStyle(centerTextView, colMiddle, fontSize, style);
            // NOTE: Add padding let lower tail char display correctly
            if (hasDescender(colMiddle)) {
                centerTextView.setPadding(0, 0, 0, 5);
            }
        } else {
            centerTextView.setVisibility(View.GONE);
        }

        // Set right column
        if (!TextUtils.isEmpty(colRight)) {
            applyTextStyle(rightTextView, colRight, fontSize, style);
        } else {
            rightTextView.setVisibility(View.GONE);
        }

        Log.d("BluetoothPrinterService", "Table view created with " +
                (leftTextView.getVisibility() == View.VISIBLE ? "left " : "") +
                (centerTextView.getVisibility() == View.VISIBLE ? "center " : "") +
                (rightTextView.getVisibility() == View.VISIBLE ? "right " : "") +
                "columns");

        return tableView;
    }

    /**
     * Check if text has characters with descenders that need padding
     */
    private boolean hasDescender(String text) {
        // String.matches must match the whole string, hence the leading and trailing .*; "Total"
        // gives false, "Qty" gives true because of its y. Only these five lowercase ASCII letters
        // count.
        if (TextUtils.isEmpty(text)) return false;

        // Check for lowercase letters with descenders
        return text.matches(".*[gjpqy].*");
    }

    /**
     * Print safely with error handling
     */
    private void printSafely(OnPrintListener printListener) {
        // Runs on the print worker. Any exception from executePrint, including a RemoteException
        // from the listener, is turned into a -1001 result. A failure to deliver that result is
        // only logged, so the worker thread survives for the next job.
        try {
            executePrint(printListener);
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Print execution failed", e);

            // Notify print failure
            try {
                printListener.onPrintResult(-1001);
            } catch (RemoteException re) {
                Log.e("BluetoothPrinterService", "Failed to notify print failure", re);
            }
        }
    }


    /**
     * Runs on the update worker. It disconnects the shared BluetoothManager, waits 1.5 s,
     * disconnects the GATT device found by the address saved from the last connectToDevice, and
     * then starts the OTA flow.
     */
    private void doUpgrade(byte[] firmwareData) {
            BluetoothManager.getInstance(appContext).disconnect();
            BytesUtil.sleepMillis(1500L);
            BluetoothDevice connectedDevice = GattController.getInstance().getRemoteDevice(deviceAddress);
            GattController.getInstance().disconnectDevice(connectedDevice);
            startJlOta(firmwareData);

    }

    /**
     * Run update safely with error handling
     */
    private void runUpgradeSafely(byte[] firmwareBytes, IFirmwareUpdateCallback upgradeCallback) {
        // The parameter shadows the field of the same name. Any exception from the transfer is
        // reported through this callback with code -1 and the exception's message.
        try {
            upgradeSender.upgradeFromMemory(firmwareBytes, 4000);
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Print execution failed", e);

            // Notify upgrade failure
            try {
                upgradeCallback.onUpgradeError(e.getMessage(), -1);
            } catch (RemoteException re) {
                Log.e("BluetoothPrinterService", "Failed to notify print failure", re);
            }
        }
    }

    // Notification methods with proper error handling
    private void notifyConnectionState(boolean connected, String deviceName) {
        // Pattern shared by all four notify methods: the finally block always pairs
        // finishBroadcast with beginBroadcast, and a RemoteException from one client is logged
        // without stopping delivery to the rest.
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    IBluetoothPrinterCallback callback = callbacks.getBroadcastItem(i);
                    if (callback != null) {
                        callback.onConnectionStateChanged(connected, deviceName);
                    }
                } catch (RemoteException e) {
                    Log.e("BluetoothPrinterService",
                          "Callback onConnectionStateChanged failed for item " + i, e);
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }

    private void notifyDeviceFound(String deviceName, String deviceAddress,
                                   boolean paired) {
        // Called once for each device the manager reports, so clients receive discovery results
        // one at a time.
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    IBluetoothPrinterCallback callback = callbacks.getBroadcastItem(i);
                    if (callback != null) {
                        callback.onDeviceFound(deviceName, deviceAddress, paired);
                    }
                } catch (RemoteException e) {
                    Log.e("BluetoothPrinterService",
                          "Callback onDeviceFound failed for item " + i, e);
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }

    private void notifyDiscoveryFinished() {
        // Signals the end of discovery to clients, after the last onDeviceFound from the manager.
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    IBluetoothPrinterCallback callback = callbacks.getBroadcastItem(i);
                    if (callback != null) {
                        callback.onDiscoveryFinished();
                    }
                } catch (RemoteException e) {
                    Log.e("BluetoothPrinterService",
                          "Callback onDiscoveryFinished failed for item " + i, e);
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }

    private void notifyError(int errorCode, String errorMessage) {
        // Error codes used in this class: 1002 Bluetooth disabled, 1004 address, lookup, connect
        // or manager failure, and 1006 discovery start failure.
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    IBluetoothPrinterCallback callback = callbacks.getBroadcastItem(i);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                } catch (RemoteException e) {
                    Log.e("BluetoothPrinterService",
                          "Callback onError failed for item " + i, e);
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }

    /**
     * Process BMP file saved to filesystem and generate print data
     */
    private byte[] generateBmpPrintData(String bmpFilePath) {
        // Checks the path and the file's readability first, so a missing or unreadable file
        // returns null before any processing.
        if (TextUtils.isEmpty(bmpFilePath)) {
            Log.e("BluetoothPrinterService", "BMP file path is empty");
            return null;
        }

        File bmpFile = new File(bmpFilePath);
        if (!bmpFile.exists() || !bmpFile.canRead()) {
            Log.e("BluetoothPrinterService", "BMP file not accessible: " + bmpFilePath);
            return null;
        }

        // A new processor for each call, so no buffer state is carried from one job to the next.
        ImageProcessor processor = new ImageProcessor();
        
        try {
            int result = processor.processFile(bmpFilePath);
            
            // processFile returns 1 for success; any other code is logged and treated as failure.
            if (result == 1) {
                byte[]  printData = processor.getPrintData2();
                Log.d("BluetoothPrinterService", "BMP文件处理成功，生成打印数据: " + printData.length + " 字节");
                
                // 打印缓冲区状态信息
                Log.d("BluetoothPrinterService", "缓冲区状态: " + processor.getBufferStatus().toString());
                
                return printData;
                
            } else {
                Log.e("BluetoothPrinterService", "BMP文件处理失败，错误码: " + result);
                return null;
            }
            
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Process BMP file failed", e);
            return null;
        }
    }

    /**
     * Send print data using M66 protocol, split into chunks when larger than the max payload
     */
    private boolean sendPrintData(byte[] printData, boolean compress) {
        // Null, empty data or a missing manager is rejected before any framing. Data up to
        // maxPayloadLength goes out as one frame; larger data is split, so with a 512-byte limit a
        // 1300-byte job goes through sendChunkedData.
        if (protocol == null || printData == null || printData.length == 0) {
            Log.e("BluetoothPrinterService", "Invalid parameters for sending print data");
            return false;
        }
        try {
            int maxPayload = M66Protocol.maxPayloadLength();
            if (printData.length <= maxPayload) {
                return sendSinglePacket(printData, compress);
            } else {
                return sendChunkedData(printData, compress, maxPayload);
            }
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Send M66 print data failed", e);
            return false;
        }
    }

    private boolean sendSinglePacket(byte[] data, boolean compress) {
        // Send complete print data packet
        try {
            byte[] packet;
            if (compress) {
                // Compression selects the firmware-chunk frame builder; otherwise the data is
                // wrapped as a raw command.
                packet = packetBuilder.firmwareChunk(data);
            } else {
                packet = packetBuilder.buildRawCommand(data);
            }
            M66Protocol.Frame resp = protocol.sendData(packet);
            return resp != null && resp.responseCode == 0;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Send single print data packet failed", e);
            return false;
        }
    }

    private boolean sendChunkedData(byte[] printData, boolean compress, int maxPayload) {
        // Segment and send large print data
        try {
            // The split method follows the same compress choice as the single-packet path. Chunks
            // go out in order and each must be acknowledged with code 0.
            List<byte[]> packets = compress ?
                    packetBuilder.splitFirmware(printData, maxPayload) :
                    packetBuilder.splitData(printData, maxPayload);
            for (int i = 0; i < packets.size(); i++) {
                byte[] pkt = packets.get(i);
                M66Protocol.Frame resp = protocol.sendData(pkt);
                // Stops at the first chunk that fails. Chunks already sent are not resent or
                // cancelled, and the whole job reports false.
                if (resp == null || resp.responseCode != 0) {
                    Log.e("BluetoothPrinterService", "Send chunk " + i + " failed, response: " + (resp != null?resp.responseCode:"null"));
                    return false;
                }
                Log.d("BluetoothPrinterService", "Sent chunk " + (i + 1) + "/" + packets.size());
            }
            return true;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Send chunked print data failed", e);
            return false;
        }
    }



    /**
     * Append image to the print template
     *
     * @param image         The image to be added
     * @param align_template The alignment of the image in the template
     * @return 0 on success, -1000 on failure
     */
    @Override
    public int appendImage(Bitmap image, int align_template) {
        // Check if printer is initialized and templateLayout is not null
        if (!initialized.get() || templateLayout == null) {
            Log.e("BluetoothPrinterService", "Printer not initialized or template is null");
            return -1000;
        }

        try {
            // Check if the image is valid
            if (image == null || image.isRecycled()) {
                return 0; // Return success even if the image is null or recycled
            }

            // Create an ImageView to display the image
            ImageView imageView = new ImageView(appContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Set the gravity based on the alignment
            switch (align_template) {
                case 1: // Left alignment
                    layoutParams.gravity = Gravity.START;
                    break;
                case 2: // Right alignment
                    layoutParams.gravity = Gravity.END;
                    break;
                default: // Center alignment (default)
                    layoutParams.gravity = Gravity.CENTER;
                    break;
            }

            // Apply layout parameters to the ImageView
            imageView.setLayoutParams(layoutParams);

            // Create a deep copy of the bitmap
            Bitmap bitmapCopy = image.copy(image.getConfig(), false);
            if (bitmapCopy != null) {
                Bitmap reducedSizeBitmap = BmpEncoder.scaleDown(bitmapCopy);
                // Check if the scaled bitmap is valid before setting it to the ImageView
                if (reducedSizeBitmap != null && !reducedSizeBitmap.isRecycled()) {
                    imageView.setImageBitmap(reducedSizeBitmap);
                    // Add the ImageView to the template layout
                    synchronized (templateLock) {
                        templateLayout.addView(imageView);
                    }
                }
                // Clean up resources
                if (!bitmapCopy.isRecycled() && bitmapCopy != reducedSizeBitmap) {
                    bitmapCopy.recycle();
                }
            }

            return 0; // Success

        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Append image failed", e);
            return -1000; // Return error code
        }
    }

    /**
     * Append text to the template with specified parameters
     *
     * @param text      The text content to be added
     * @param mid       the text to be added between left and right
     * @param right     the text to be added to the right
     * @param font_size the size of the text font
     * @param style     the style mode of the text
     * @return 0 on success, -1000 on failure
     */
    @Override
    public int appendText(String text, String mid, String right, int font_size, int style) {

        if (!initialized.get()) {
            Log.e("BluetoothPrinterService", "Printer not initialized");
            return -1000;
        }
        
        try {
            // Append a blank line between content
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(mid) && TextUtils.isEmpty(right)) {
                appendBlankLine(font_size);
            }
            // Use the three-column layout
            else {
                // Create a table view
                View tableView = createTableRow(text, mid, right, font_size, style);

                // Add the table view to the template
                Bitmap bitmap = viewToBitmap(tableView);
                if (bitmap != null) {
                    // appendImage works on its own copy, so the rendered bitmap can be recycled
                    // right after this call. Its 0 or -1000 is passed back unchanged.
                    int ret = appendImage(bitmap, 3);
                    // Clean up resources
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    return ret;
                }
                else {
                    Log.e("BluetoothPrinterService", "Failed to convert view to bitmap");
                    return -1000;
                }
            }
            
            return 0; // Success
            
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Append text failed", e);
            return -1000; // Return error code
        }
    }

    /**
     * Attempt to establish a connection with a specified Bluetooth device using its address.
     * @param deviceAddress The MAC address of the target Bluetooth printer
     * @return true if the connection was started, false otherwise
     */
    @Override
    public boolean connectToDevice(String deviceAddress) {
        Logger.infoString(TAG, "------connectToDevice------");
        if (TextUtils.isEmpty(deviceAddress)) {
            notifyError(1004, "设备地址不能为空");
            return false;
        }
        
        if (protocol == null || !protocol.isEnabled()) {
            notifyError(1002, "蓝牙未启用");
            return false;
        }

        // Only a masked form of the address is logged or sent to clients: "AA:BB:CC:DD:EE:FF"
        // becomes "AA:BB:***", and an address of six characters or fewer gets "***" appended.
        String safeAddress = deviceAddress.length() > 6 ?
                deviceAddress.substring(0, 6) + "***" : deviceAddress + "***";
        Log.d("BluetoothPrinterService", "Connecting to device: " + safeAddress);

        // Find device among bonded and discovered devices
        BluetoothDeviceInfo targetDevice = findDevice(deviceAddress);

        if (targetDevice == null) {
            notifyError(1004, "未找到指定设备: " + safeAddress);
            return false;
        }
        // Saved only after the device is found, but before connect2, so it is kept even if the
        // connect attempt throws.
        this.deviceAddress = deviceAddress;
        try {
            // True means the attempt was started; whether it succeeded arrives later through
            // onConnectionStateChanged.
            protocol.connect2(targetDevice);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("BluetoothPrinterService", "Invalid device address", e);
            notifyError(1004, "无效的设备地址: " + safeAddress);
            return false;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Connect to device failed", e);
            notifyError(1004, "连接失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Releases resources used by the service
     * @return boolean indicating the status
     */
    @Override
    public boolean deInitialize() {
        Logger.infoString(TAG, "------deInitialize------");
        // getAndSet makes the teardown run once; a second call returns true at once.
        if (released.getAndSet(true)) {
            return true; // Already deinitialized
        }
        
        try {
            // Detach protocol listener
            if (packetBuilder != null) {
                packetBuilder.setListener(null);
            }
            
            if (protocol != null) {
                protocol.setListener(null);
            }
            
            // Cleanup callbacks
            callbacks.kill();
            
            // Cleanup executors
            if (printExecutor != null && !printExecutor.isShutdown()) {
                // shutdown rejects new tasks but lets queued ones finish, so a print job already
                // submitted still runs.
                printExecutor.shutdown();
            }
            if (updateExecutor != null && !updateExecutor.isShutdown()) {
                updateExecutor.shutdown();
            }
            
            // Clear resources
            if (templateLayout != null) {
                templateLayout.removeAllViews();
            }
            
            // initialized is cleared only after everything else is torn down, and it is not
            // cleared if a step above throws.
            initialized.set(false);
            return true;
            
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Deinitialize failed", e);
            return false;
        }
    }


    /**
     * Disconnects from the currently connected Bluetooth printer.
     * <p>
     * This method terminates the active connection and clears the connected device name.
     * </p>
     */
    @Override
    public void disconnect() {
        Logger.infoString(TAG, "------disconnect------");
        if (protocol != null) {
            try {
                protocol.disconnect();
            } catch (Exception e) {
                Log.e("BluetoothPrinterService", "Disconnect failed", e);
            }
        }

        // Cleared even when the manager's disconnect throws, so the reported name can be null
        // while a link is still up.
        connectedDeviceName = null;
    }

    /**
     * 获取当前连接的设备名称
     * @return 如果已连接返回设备名称, 未连接返回null
     */
    @Override
    public String getConnectedDeviceName() {
        Logger.infoString(TAG, "------getConnectedDeviceName------");
        // Reports the name delivered with the last connected event, not a fresh query of the
        // manager.
        return connectedDeviceName;
    }


    /**
     * Initialize the printer service including its components and Bluetooth manager.
     * This must be called before any other operations.
     * @return boolean indicating the status
     */
    @Override
    public boolean initializePrinter() {
        // A missing context is a programming error and throws instead of returning false like the
        // other failure paths.
        if (appContext == null) {
            throw new IllegalStateException("Context not set");
        }
        
        // deInitialize shut the print and update workers down for good, so nothing is rebuilt after it.
        if (released.get()) {
            return false;
        }

        // A repeated call is harmless: it returns true without rebuilding the template or
        // replacing listeners.
        if (initialized.get()) {
            Log.w("BluetoothPrinterService", "Printer already initialized");
            return true;
        }
        
        try {
            // Init layout
            LayoutInflater inflater = LayoutInflater.from(appContext);
            rootView = inflater.inflate(R.layout.print_layout, null);
            templateLayout = rootView.findViewById(R.id.content);
            
            // Init Bluetooth manager
            protocol = BluetoothManager.getInstance(appContext);
            
            // Init protocol and upgrade manager
            packetBuilder = new M66Protocol();
            upgradeSender = new FirmwareUpgradeManager(packetBuilder, protocol);
            
            // Attach listeners
            attachManagerListener();
            setUpdaterCallbacks();

            // Set last, after every field and listener is in place.
            initialized.set(true);
            return true;
            
        } catch (Exception e) {
            // Any failure leaves initialized false, so a later call can try again from the start.
            Log.e("BluetoothPrinterService", "Initialize printer failed", e);
            return false;
        }
    }

    /**
     * Check if Bluetooth hardware is available.
     * @return true if supported, false otherwise
     */
    @Override
    public boolean isBluetoothAvailable() {
        Logger.infoString(TAG, "------isBluetoothAvailable------");
        return protocol != null && protocol.isSupported();
    }

    /**
     * Check if Bluetooth is currently enabled.
     * @return true if enabled, false otherwise
     */
    @Override
    public boolean isBluetoothEnabled() {
        Logger.infoString(TAG, "------isBluetoothEnabled------");
        return protocol != null && protocol.isEnabled();
    }

    /**
     * Check if currently connected to a Bluetooth device.
     * @return true if connected, false otherwise
     */
    @Override
    public boolean isConnected() {
        Logger.infoString(TAG, "------isConnected------");
        return protocol != null && protocol.isConnected();
    }

    /**
     * 注册 Bluetooth Printer 的回调接口。
     * <p>
     * 通过此方法可以将自定义的回调对象注册到服务中，
     * 以接收连接状态、设备发现、搜索结束或错误通知。服务释放后不再注册。
     * </p>
     *
     * @param callback 要注册的回调对象，为 null 时忽略。
     */
    @Override
    public void registerCallback(IBluetoothPrinterCallback callback) {
        Logger.infoString(TAG, "------registerCallback------");
        if (callback != null && !released.get()) {
            callbacks.register(callback);
            Log.d("BluetoothPrinterService", "Callback registered, total: " +
                    callbacks.getRegisteredCallbackCount());
        }
    }


    /**
     * Set generic configuration for the service from bundle.
     * @param config Bundle containing configuration parameters
     */
    @Override
    public void setConfig(Bundle config) {
        Logger.infoString(TAG, "------setConfig------");
        if (config != null) {
            // A missing key turns compression off instead of keeping the previous value.
            compressData = config.getBoolean("COMPRESS_DATA_FLAG", false);
            Log.d("BluetoothPrinterService", "Compression enabled: " + compressData);

            String fontPath = config.getString("typefacePath",null);

            Logger.debugLong(TAG, "Font Path: " + fontPath);

            // A path that is empty, missing or unreadable clears the custom font, so later rows
            // use the layout's default typeface.
            if (!TextUtils.isEmpty(fontPath) && FileUtil.fileExists(fontPath) && FileUtil.canReadFile(fontPath)) {
                typeface = Typeface.createFromFile(fontPath);
            } else {
                typeface = null;
            }
        }
    }

    /**
     * Sets printer density.
     *
     * @param density 0-255 range
     * @return int - 0: density set, -1: sending failed, -2: invalid input
     */
    @Override
    public int setPrinterDensity(int density) {
        // Values outside 0 to 255 return -2 before any Bluetooth traffic. The byte cast keeps the
        // bit pattern, so 200 is sent as the byte -56.
        if (density < 0 || density > 255) {
            Log.e("BluetoothPrinterService", "Invalid density value: " + density);
            return -2;
        }

        return sendDensityCommand((byte) density);
    }

    /**
     * Start scanning for available Bluetooth devices.
     * Results will be reported one at a time via callbacks.
     * @return boolean indicating the status
     */
    @Override
    public boolean startDiscovery() {
        Logger.infoString(TAG, "------startDiscovery------");
        if (protocol == null || !protocol.isEnabled()) {
            notifyError(1002, "蓝牙未启用");
            return false;
        }
        
        try {
            // Found devices reach clients through onDeviceFound broadcasts, and the end of the
            // scan through onDiscoveryFinished.
            protocol.startDiscovery();
            return true;
        } catch (Exception e) {
            Log.e("BluetoothPrinterService", "Start discovery failed", e);
            notifyError(1006, "开始搜索失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Log tag passed to Logger; the android Log calls repeat the same string literally.
     */
    private static final String TAG = "BluetoothPrinterService";

    /**
     * Starts the print job using the given template layout.
     *
     * <p>This method asynchronously prints the template rendered from the XML layout
     * and passes the result back to the provided callback.</p>
     *
     * @param printListener the callback to handle the print result
     * @return <ul>
     *   <li>{@code 0} - If the print command was submitted successfully (async result will follow via callback)</li>
     *   <li>{@code -2} - If the listener is null</li>
     *   <li>{@code -1} - If the printer is not initialized, the layout is empty, or the printer is disconnected</li>
     * </ul>
     *
     * <p><strong>Note:</strong> The actual print result is delivered asynchronously via {@link OnPrintListener#onPrintResult(int)}.
     * If a check fails before submission, the error callback is triggered immediately.</p>
     */
    @Override
    public int startPrint(OnPrintListener printListener) throws RemoteException {
        if (printListener == null) {
            return -2;
        }

        // Check initialization state
        if (!initialized.get() || templateLayout == null) {
            // Pre-submit failures are reported to the listener and also returned: -1001 for no
            // initialization or an empty template, -1000 when not connected.
            printListener.onPrintResult(-1001);
            return -1;
        }

        // Check if template is empty
        if (templateLayout.getChildCount() <= 0) {
            printListener.onPrintResult(-1001);
            return -1;
        }

        // Check connection state
        if (!isConnected()) {
            printListener.onPrintResult(-1000);
            return -1;
        }

        // Submit print task to background thread
        printExecutor.execute(() -> printSafely(printListener));

        // Return success immediately (async operation in progress)
        return 0;
    }


    @Override
    public int startUpdate(byte[] fw, IFirmwareUpdateCallback upgradeCallback) {
        String msg = "";
        // Rejects missing firmware or callback with -1 and does not call the callback.
        if (fw == null || upgradeCallback == null) {
            msg = "param is null";
            Log.e("BluetoothPrinterService", msg);
            return -1;
        }
        // Stored before the branch below, so it replaces the previous callback even when this call
        // later returns -1.
        this.upgradeCallback = upgradeCallback;

        if (legacyUpdate) {
            Log.e("BluetoothPrinterService",  "bluetoothMac: " +deviceAddress);
            // The legacy path queues doUpgrade and returns 0 without checking initialization;
            // errors arrive later through the OTA listeners.
            updateExecutor.execute(() -> doUpgrade(fw));
            return 0;
        }

        if (!initialized.get() || upgradeSender == null) {
            msg = "start update fail";
            Log.e("BluetoothPrinterService", msg);
            return -1;
        }

        // Submit update task to background thread
        updateExecutor.execute(() -> runUpgradeSafely(fw, upgradeCallback));

        return 0;
    }

    /**
     * Stop an ongoing Bluetooth device discovery operation.
     */
    @Override
    public void stopDiscovery() {
        Logger.infoString(TAG, "------stopDiscovery------");
        if (protocol != null) {
            try {
                // Stopping means unregistering the manager's discovery receiver; exceptions are
                // logged and not reported to clients.
                protocol.unregisterDiscoveryReceiver();
            } catch (Exception e) {
                Log.e("BluetoothPrinterService", "Stop discovery failed", e);
            }
        }
    }

    /**
     * 注销一个 Bluetooth Printer 的回调接口。
     * <p>
     * 在不再需要接收回调通知时，应调用此方法以移除已注册的回调对象。
     * </p>
     *
     * @param callback 要注销的回调对象，为 null 时忽略。应与之前通过 {@link #registerCallback(IBluetoothPrinterCallback)} 注册的对象一致。
     */
    @Override
    public void unregisterCallback(IBluetoothPrinterCallback callback) {
        Logger.infoString(TAG, "------unregisterCallback------");
        if (callback != null) {
            // Only the matching binder is removed; a callback that was never registered leaves the
            // list unchanged.
            callbacks.unregister(callback);
            Log.d("BluetoothPrinterService", "Callback unregistered, total: " +
                    callbacks.getRegisteredCallbackCount());
        }
    }
}
