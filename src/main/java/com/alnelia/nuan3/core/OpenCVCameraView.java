/*
 * Drives the legacy camera for the photo screen. openCamera opens a camera of the chosen facing,
 * rotates its display and previews on the holder; surfaceCreated starts the preview again when the
 * surface appears after that. swapCamera releases the camera, flips the facing and reopens.
 * takePicture gives the JPEG bytes and the path to the activity's backToGame, so a camera must be
 * open before it is called.
 */
package com.alnelia.nuan3.core;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The photo screen's camera: previews on the SurfaceView's holder and takes JPEG pictures for
 * OpenCVCameraActivity.
 */
public class OpenCVCameraView implements SurfaceHolder.Callback {
    private static final String TAG = "OpenCVCameraView";
    private final OpenCVCameraActivity mActivity;
    private final SurfaceHolder mHolder;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The last opened camera's sensor orientation in degrees; it is 0 until a camera opens.
     */
    private int mOrientation;

    public OpenCVCameraView(OpenCVCameraActivity activity, SurfaceView surfaceView) {
        mActivity = activity;
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Opens the camera of the current facing; a camera that can't be opened ends the screen
     * through openCameraFailed.
     */
    public void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != mFacing) {
                continue;
            }
            try {
                mCamera = Camera.open(id);
                mOrientation = info.orientation;
                // The front camera's preview is mirrored, so its angle is turned the other way. A
                // sensor orientation of 270 gives (360 - 270) % 360 = 90, while a back camera at
                // 90 stays at 90.
                mCamera.setDisplayOrientation(mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (360 - mOrientation) % 360 : mOrientation);
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                return;
            } catch (Exception e) {
                Log.e(TAG, "openCamera", e);
                // Frees a camera that opened but then failed, so no open handle is left behind.
                releaseCamera();
            }
            // Only the first camera of the wanted facing is tried; a failure on it ends the loop.
            break;
        }
        // Reached both after a failure and when no camera has this facing.
        mActivity.openCameraFailed();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Goes between the back and the front camera. */
    public void swapCamera() {
        releaseCamera();
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    public void takePicture(final String path) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mActivity.backToGame(data, path);
            }
        });
    }

    public int getCamOrientation() {
        return mOrientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "surfaceCreated", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
