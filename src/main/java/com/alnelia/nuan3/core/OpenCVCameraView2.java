package com.alnelia.nuan3.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.android.JavaCameraView;

/**
 * The live camera screen's view: OpenCV's camera view with the camera switch, the resolution and
 * the frame scale that OpenCVCameraActivity2 uses.
 */
public class OpenCVCameraView2 extends JavaCameraView {
    private static final String TAG = "OpenCVCameraView2";

    public OpenCVCameraView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OpenCV 4.x starts the camera only once told the permission is held (its CameraActivity
        // does that); the screen is a plain Activity, so the view tells it.
        if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setCameraPermissionGranted();
        }
    }

    /** Goes between the front and the back camera. */
    public void swapCamera() {
        disableView();
        setCameraIndex(mCameraIndex == CAMERA_ID_FRONT ? CAMERA_ID_BACK : CAMERA_ID_FRONT);
        enableView();
    }

    /**
     * The photo is the processed frame that the activity writes to path; nothing is written here.
     */
    public void takePicture(String path) {
        Log.d(TAG, "takePicture " + path);
    }

    /** Reconnects the camera with frames of at most width x height. */
    public void setResolution(int width, int height) {
        disconnectCamera();
        setMaxFrameSize(width, height);
        connectCamera(getWidth(), getHeight());
    }

    /** The scale at which frames are drawn on this view. */
    public float getCameraScale() {
        return mScale;
    }

    public int getCameraIndex() {
        return mCameraIndex;
    }
}
