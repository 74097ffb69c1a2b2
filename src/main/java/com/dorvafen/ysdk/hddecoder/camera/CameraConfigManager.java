/*
 * Chooses the camera preview size and applies the preview size, focus mode and display rotation to
 * an android.hardware.Camera. initFromCameraParameters must run first. It reads the display size
 * and the supported preview sizes, then stores cameraResolution. setDesiredCameraParameters writes
 * cameraResolution into the camera parameters, and getCameraResolution passes it on to the preview
 * callback. The rotation comes from the first camera's info combined with the current screen
 * rotation, and it is applied to the camera directly rather than through Parameters.
 */
package com.dorvafen.ysdk.hddecoder.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.hddecoder.CaptureActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 从相机配置中读取相机解析度. 运用启发最适合的尺寸的预览.
 */
final class CameraConfigManager {
	private static final String TAG = "decodeTest_"+CameraConfigManager.class.getSimpleName();
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;
	/**
	 * Holds the last rotation passed to Camera.setDisplayOrientation; stays 0 until
	 * setDesiredCameraParameters has run.
	 */
	private int displayOrientation = 0;
	CaptureActivity captureActivity;


	CameraConfigManager(Context context,CaptureActivity camera) {
		this.context = context;
		captureActivity=camera;
	}
	
	/**
	 * Sets the preview rotation from the first camera's orientation and the display rotation.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	private void setCameraDisplayOrientation(Activity activity,Camera camera) {
		int result;
	     Camera.CameraInfo info = new Camera.CameraInfo();
	     int cameraId = 0;
	     // Camera index 0 is always queried, whichever camera was opened; with no cameras, info
	     // keeps its default values.
	     if(Camera.getNumberOfCameras()>0){
		     Camera.getCameraInfo(0, info);
		     cameraId = info.facing;
	     }
	     int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	     int degrees = 0;
	     switch (rotation) {
	         case Surface.ROTATION_0: degrees = 0; break;
	         case Surface.ROTATION_90: degrees = 90; break;
	         case Surface.ROTATION_180: degrees = 180; break;
	         case Surface.ROTATION_270: degrees = 270; break;
	     }

	     // Worked example: a front camera with orientation 270 at ROTATION_90 gives
	     // (270+90)%360=0, then (360-0)%360=0. A back camera with orientation 90 gives 90 at
	     // ROTATION_0 and 0 at ROTATION_90.
	     if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    	 result = (info.orientation + degrees) % 360;
	         result = (360 - result) % 360;  // compensate the mirror
	     } else {  // back-facing
	         result = (info.orientation - degrees + 360) % 360;
	     }
	     displayOrientation = result;
	     Logger.infoString(TAG, "info.orientation: " + info.orientation + ", result: " + result);
	     camera.setDisplayOrientation(displayOrientation);
	}

	/**
	 * 设置对焦模式
	 * @param mParameters
	 * @param mCamera
	 */
	private void setFocusMode(Camera.Parameters mParameters, Camera mCamera) {
		String Focus;
		// Devices whose model string starts with H9PRO get fixed focus; every other model gets
		// auto focus.
		if (Build.MODEL.startsWith("H9PRO")) {
			Focus = Camera.Parameters.FOCUS_MODE_FIXED;
		} else {
			Focus = Camera.Parameters.FOCUS_MODE_AUTO;
		}
		Log.i(TAG, "focusMode=" + Focus);
		mParameters.setFocusMode(Focus);
	}

	Point getCameraResolution() {
		return cameraResolution;
	}
	
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
	    parameters.getPreviewFormat();
	    parameters.get("preview-format");
	    
	    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = manager.getDefaultDisplay();
	    // Taken in the current orientation, so a portrait screen yields x smaller than y.
	    screenResolution = new Point(display.getWidth(), display.getHeight());
	    // Copy normalised to landscape with the longer side in x, e.g. 720x1280 becomes 1280x720.
	    Point theScreenResolution = new Point();
  	  	theScreenResolution.x = screenResolution.x;
  	  	theScreenResolution.y = screenResolution.y;
  	  	if (screenResolution.x < screenResolution.y) {
  	  		theScreenResolution.x = screenResolution.y;
  	  		theScreenResolution.y = screenResolution.x;
      	}
	    List<Camera.Size> PreviewSize = parameters.getSupportedPreviewSizes();
	    int size = PreviewSize.size();
	    Camera.Size currentSize = parameters.getPreviewSize();
	    // The current preview size is the fallback when no supported size is 1280 or 640 wide.
	    cameraResolution = new Point(currentSize.width, currentSize.height);
		// List order decides: if a 640-wide size appears before a 1280-wide one, the 640 size is
		// chosen.
		for (int idx = 0; idx < size; idx++) {
			Log.d(TAG, "SupportedPreviewSizes: " + PreviewSize.get(idx).width + "x" + PreviewSize.get(idx).height);
			// take the first preview size that is 1280 or 640 wide
			if (PreviewSize.get(idx).width==1280||PreviewSize.get(idx).width==640) {
				cameraResolution = new Point(PreviewSize.get(idx).width, PreviewSize.get(idx).height);
				break;
			} 
		} 		 
	}
	
	/**
	 * Requires initFromCameraParameters to have set cameraResolution, otherwise the log line
	 * dereferences null.
	 */
	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Log.d(TAG, "cameraResolution.x="+cameraResolution.x+",cameraResolution.y="+cameraResolution.y);
	    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
	    setFocusMode(parameters,camera);
	    setCameraDisplayOrientation(captureActivity,camera);
	    // Parameters are applied last so that the preview size and the focus mode take effect in
	    // one setParameters call.
	    camera.setParameters(parameters);
	}
}
