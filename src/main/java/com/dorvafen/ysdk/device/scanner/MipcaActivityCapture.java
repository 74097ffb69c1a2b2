/*
 * Hosts the camera scan used for scanner type 1. On creation it registers itself with
 * ScannerServiceImpl, so that stopScan can finish it. It then launches SDKScannerActivity for a
 * result, passing the timeout and camera type. Whatever comes back is turned into one
 * deliverResult call, and then the activity finishes. Pressing back here reports -2001.
 */
package com.dorvafen.ysdk.device.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dorvafen.ysdk.Logger;

public class MipcaActivityCapture extends Activity {

    private final String tag = getClass().getSimpleName();
    /**
     * Defaults to 2 and can be overridden by "camera_type" in ScanConfig. SDKScannerActivity uses
     * the front camera for 1 and the back camera otherwise.
     */
    private int cameraType = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugLong(tag, "code ret:" + requestCode + ", " + resultCode);
        // Result mapping: RESULT_OK with request 1 gives 0 plus the "result" string's bytes,
        // RESULT_OK with any other request gives -2999, and RESULT_CANCELED gives -2999. Any other
        // code delivers nothing. A scan screen that finishes on its timer without setting a result
        // comes back as RESULT_CANCELED, so a timeout reports -2999.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // With RESULT_OK, the returned intent is expected to carry extras, including a
                // "result" string for request 1.
                Bundle bundle = data.getExtras();
                if (requestCode == 1) {
                    String scanResult = bundle.getString("result");
                    // The string is encoded with the platform default charset.
                    ScannerServiceImpl.getInstance().deliverResult(0, scanResult.getBytes());
                    Logger.debugLong("扫码结果:", scanResult);
                } else {
                    ScannerServiceImpl.getInstance().deliverResult(-2999, null);
                    Logger.debugInt("扫码识别失败-RESULT_OK!", 0);
                }
                break;
            case Activity.RESULT_CANCELED:
                ScannerServiceImpl.getInstance().deliverResult(-2999, null);
                Logger.debugInt("扫码识别失败-RESULT_CANCELED!", 0);
                break;
            default:
                break;
        }
        // The activity finishes in every case, including result codes that delivered nothing.
        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debugLong(tag, "===onCreate===");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registering lets ScannerServiceImpl.stopScan finish this activity.
        ScannerServiceImpl.getInstance().setActivity(this);

        Bundle scanConfig = getIntent().getBundleExtra("ScanConfig");
        if (scanConfig != null) {
            cameraType = scanConfig.getInt("camera_type", 2);
        }

        Intent intent = new Intent(this, SDKScannerActivity.class);
        // The timeout is in seconds and defaults to 30 when the caller gave none.
        // SDKScannerActivity multiplies it by 1000.
        intent.putExtra("TimeOut", getIntent().getIntExtra("TimeOut", 30));
        intent.putExtra("camera_type", cameraType);
        // Request code 1 is the value onActivityResult checks for before accepting a decoded
        // string.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Logger.debugLong(tag, "===onKeyDown===");
        // Only the first back event, with repeat count 0, reports -2001 and finishes. Repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0) {
            //设置-2001
            ScannerServiceImpl.getInstance().deliverResult(-2001, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
