/*
 * Shows the camera decode screen on top of DeCodeActivity and its ScannerView. onCreate configures
 * the view from the launch extras: continuous decoding, camera facing and laser colour. It also
 * wires the flash toggle, the back area and the camera-switch button. Scanning runs only between
 * onResume and onPause, which start and stop the view. The screen closes when its countdown runs
 * out or when a "com.scan.cnepay.stop" broadcast arrives. Back and hand input announce themselves
 * with "com.scan.cnepay.CANCEL" and "com.scan.cnepay.handInput" broadcasts.
 */
package com.dorvafen.ysdk.device.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.evvonia.decodeqr.scanner.ScannerView;
import com.evvonia.decodeqr.scanner.camera.open.CameraFacing;
import com.evvonia.decodeqr.scanner.manager.DeCodeActivity;
import com.google.zxing.Result;
import com.dorvafen.ysdk.Logger;

public class SDKScannerActivity extends DeCodeActivity {

    private ScannerView scannerView;
    private String tag = SDKScannerActivity.class.getSimpleName();
    private Result decodeResult;
    /**
     * 1 means the front camera and any other value means the back camera. The switch button
     * toggles it between 1 and 2.
     */
    private int cameraFacing;
    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    private void startTimeout() {
        // The default of 30 applies only when there is no intent. An intent without a "TimeOut"
        // extra yields 0, and the timer finishes almost at once. MipcaActivityCapture always
        // supplies TimeOut.
        int timeout_sec = 30;
        Intent intent = getIntent();
        if (intent != null) {
            timeout_sec = intent.getIntExtra("TimeOut", 0);
        }

        Logger.infoString(tag, "Scan timeout: " + timeout_sec);
        // For example, 30 seconds gives a 30000 ms countdown that ticks every second and finishes
        // the activity in onFinish.
        timer = new CountDownTimer(timeout_sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isFinishing()) {
                    Logger.infoString(tag, "onTick:" + (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clearDecodeResult() {
        decodeResult = null;
    }

    /**
     * Applies the given decode delay to the view and drops any pending result.
     */
    private void cancelScan(long delayMillis) {
        scannerView.setDecodeDelay(delayMillis);
        clearDecodeResult();
    }

    /**
     * Registered in onCreate for "com.scan.cnepay.stop", which ScannerServiceImpl.stopScan sends,
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    public void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // The cancel broadcast is sent before the default back handling finishes the activity.
        sendActionBroadcast("com.scan.cnepay.CANCEL");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evvonia.decodeqr.R.layout.layout_activity_sdk_scanner);

        scannerView = (ScannerView) findViewById(com.evvonia.decodeqr.R.id.scanner_view);
        scannerView.setCallback(this);

        ToggleButton btn_flash = ((ToggleButton)findViewById(com.evvonia.decodeqr.R.id.decode_flash_button));
        btn_flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state of this toggle switches decoding on or off on the view.
                scannerView.setDecodeEnabled(isChecked);
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        // getExtras is expected to be non-null, which holds when MipcaActivityCapture launches
        // this screen. A missing mode reads as 0, and only mode 2 changes the laser colour.
        int iLaycerLineMode = bundle.getInt("extra_laser_line_mode");
        // Continuous decoding is taken from the "EXTRA_SHOW_THUMBNAIL" key and is off when that
        // key is absent.
        decodeContinuous = bundle
                .getBoolean("EXTRA_SHOW_THUMBNAIL", false);
        int cameraId = -1;
        // The camera id -1 is passed as it is. The facing is chosen separately below.
        scannerView.setCameraId(cameraId);
        scannerView.setContinuousDecode(decodeContinuous);
        scannerView.setVibrateEnabled(true);
        scannerView.setBeepEnabled(true);

        findViewById(com.evvonia.decodeqr.R.id.horizontal_display_decode_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKScannerActivity.this.onBackPressed();
            }
        });

        // "camera_type" 1 selects the front camera, and any other value, including the default 2,
        // selects the back camera.
        cameraFacing = getIntent().getIntExtra("camera_type", 2);
        if (cameraFacing == 1) {
            scannerView.setFacing(CameraFacing.FRONT);
        } else {
            scannerView.setFacing(CameraFacing.BACK);
        }
        Logger.infoString(tag, "camera type: " + cameraFacing);

        ImageView svSwitchCamera = findViewById(com.evvonia.decodeqr.R.id.switch_camera_button);
        svSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraFacing == 1) {
                    cameraFacing = 2;
                    scannerView.setFacing(CameraFacing.BACK);
                } else {
                    cameraFacing = 1;
                    scannerView.setFacing(CameraFacing.FRONT);
                }

                // Calling onPause and then onResume stops and restarts scanning, so the new facing
                // takes effect. It also clears any pending result.
                SDKScannerActivity.this.onPause();
                SDKScannerActivity.this.onResume();
            }
        });

        //设置前后摄像头按钮状态
        int numberOfCameras = Camera.getNumberOfCameras();
        // The switch button shows only when exactly two cameras exist. INVISIBLE still keeps its
        // space in the layout.
        if (numberOfCameras == 2) {
            svSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            svSwitchCamera.setVisibility(View.INVISIBLE);
        }

        if (iLaycerLineMode == 2) {
            // An opaque red in ARGB.
            scannerView.setLaserColor(0xFFFF0000);
        }

        // The receiver is registered before the timer starts, so a stop can close the screen at
        // any point in the countdown.
        registerReceiver(stopReceiver, new IntentFilter("com.scan.cnepay.stop"));
        startTimeout();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. Cancelling the timer keeps onFinish from running
        // after destruction.
        unregisterReceiver(stopReceiver);
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    public void onHandInput(View view) {
        // Announces manual input to other listeners and closes the screen.
        sendActionBroadcast("com.scan.cnepay.handInput");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while a decode result is pending, which it clears. Otherwise
            // the event falls through to the default key handling.
            if (decodeResult != null) {
                cancelScan(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Scanning stops before the superclass pause runs.
        scannerView.stopScanning();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Scanning restarts and any stale decode result is dropped on every resume.
        scannerView.startScanning();
        clearDecodeResult();
        super.onResume();
    }
}
