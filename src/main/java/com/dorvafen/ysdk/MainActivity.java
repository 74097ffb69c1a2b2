/*
 * Asks the user for whichever permissions in PermissionUtil.requiredPermissions are not yet
 * granted. It closes itself as soon as that is settled: right away when nothing is missing, or
 * after the permission result arrives.
 */
package com.dorvafen.ysdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvafen.ysdk.device.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Rebuilt on each request. After the result arrives, it holds only the permissions that were
     * not granted.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    public void requestMissingPermissions() {
        pendingPermissions.clear();
        for (String permission : PermissionUtil.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Walks the results from the end and removes each granted permission by name. The
            // activity finishes afterward whatever the request code or outcome, including a
            // cancelled request with empty results.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.remove(permissions[i]);
                }
            }
        }
        finish();
    }
}
