/*
 * Opens a hardware camera, streams its preview into a GL-backed SurfaceTexture and turns each
 * preview frame into a JPEG handed to AppActivity. The camera, its id and the requested size and
 * rate are static, so every instance shares one open camera. SetCameraConfig must run before
 * OpenCamera to take effect, and FitCameraConfig then overwrites those requests with values the
 * device supports. SwitchCamera and OpenCamera both go through CloseCamera first.
 */
package com.alnelia.nuan3.core;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

public class CameraPreview implements Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";
    private static Camera mCamera;
    private static int CurCameraId;
    private static int previewW = 640;
    private static int previewH = 480;
    private static int previewRate = 14;
    private SurfaceTexture surfaceTexture;
    private final int[] cameraBgTextureId = new int[1];
    private int imageFormat;
    private static boolean canFocus = false;

    public static void SetCameraConfig(int width, int height, int rate) {
        previewW = width;
        previewH = height;
        previewRate = rate;
    }

    private void FitCameraConfig(Camera.Parameters parameters) {
        imageFormat = parameters.getPreviewFormat();
        List<Camera.Size> supportSizes = parameters.getSupportedPreviewSizes();
        // CameraSizeCompare puts the largest sizes first.
        Collections.sort(supportSizes, new CameraSizeCompare());
        for (Camera.Size s : supportSizes) {
            Log.e(TAG, "supportSizes: " + s.width + s.height);
        }

        // Picks the first size no larger than the request in both dimensions, or the smallest if
        // none fits; e.g. sizes 1280x720, 640x480, 320x240 with a 600x400 request give 320x240,
        // and with 640x480 give 640x480.
        for (int i = 0; i < supportSizes.size(); i++) {
            Camera.Size s = supportSizes.get(i);
            if (i == supportSizes.size() - 1) {
                previewW = s.width;
                previewH = s.height;
                break;
            }
            if (s.width <= previewW && s.height <= previewH) {
                previewW = s.width;
                previewH = s.height;
                break;
            }
        }
        List<Integer> supportRates = parameters.getSupportedPreviewFrameRates();
        Collections.sort(supportRates);
        for (Integer i : supportRates) {
            Log.e(TAG, "supportRate: " + i);
        }
        // Rates are ascending here, so this picks the lowest rate at least the request, or else
        // the highest: rates 15, 24, 30 with request 14 give 15, and with 60 give 30.
        for (int i=0 ; i<supportRates.size() ; i++) {
            Integer p = supportRates.get(i);
            if (i==supportRates.size()-1 || p >=previewRate) {
                previewRate = p;
                break;
            }
        }
        Log.e(TAG, "FitCameraConfig:" + previewW + "-" + previewH + ":" + previewRate);
        // Reset so a camera without continuous video focus does not inherit the previous camera's
        // flag.
        canFocus = false;
        for (String mode :parameters.getSupportedFocusModes()) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode)) {
                canFocus = true;
            }
        }
    }


    public boolean OpenCamera() {
        Log.e(TAG, "startOpen");
        //Check whether the mCamera exists
        if (mCamera != null) {
            CloseCamera();
        }
        try {
            mCamera = Camera.open(CurCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            FitCameraConfig(parameters);
            // The picture size is set to the preview size as well.
            parameters.setPictureSize(previewW, previewH);
            parameters.setPreviewSize(previewW, previewH);
            parameters.setPreviewFrameRate(previewRate);
            if (canFocus) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);

            // GL calls need a current GL context on the calling thread; this texture name backs
            // the SurfaceTexture that receives the preview.
            GLES20.glGenTextures(1, cameraBgTextureId, 0);
            surfaceTexture = new SurfaceTexture(cameraBgTextureId[0]);
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure, including rejected parameters, releases what was opened and reports
            // false.
            CloseCamera();
            e.printStackTrace();
            return false;
        }
        Log.e(TAG, "endOpen");
        return true;
    }

    public void CloseCamera() {
        Log.e(TAG, "CloseCamera");
        if (null != mCamera) {
            Log.e(TAG, "DoCloseCamera");
            // Clearing the callback before stopping keeps frames from arriving for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (null != surfaceTexture) {
            surfaceTexture.release();
            surfaceTexture = null;
            // The texture is deleted only after the SurfaceTexture using it is released.
            GLES20.glDeleteTextures(1, cameraBgTextureId, 0);
        }
    }

    public void SwitchCamera() {
        Log.e(TAG, "SwitchCamera");
        // Alternates ids 0 and 1; OpenCamera closes the current camera first.
        CurCameraId = (CurCameraId + 1) % 2;
        this.OpenCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        YuvImage yuv = new YuvImage(data,imageFormat, previewW, previewH, null);
        // The buffer is presized to the raw frame length.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        // Quality 100; a failed compression drops just this frame.
        if(!yuv.compressToJpeg(new Rect(0, 0, previewW, previewH), 100, out)) {
            return;
        }
        byte[] bytes = out.toByteArray();
        AppActivity.updateBgCameraTexture(bytes, CurCameraId);
    }

}
