/*
 * Stand-in for the C++ game that AppActivity's bridge members reach through JNI in the shipped
 * app. It logs what it is handed and keeps, in plain fields, what the game owns; code playing the
 * game in a run sets those fields.
 */
package com.alnelia.nuan3.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnelia.nuan3.core.ProductModel;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NativeGame {
    private static final String TAG = "NativeGame";

    public static double cameraWidth = 720;
    public static double cameraHeight = 1280;
    public static double cameraScale = 1;
    public static double beautyValue = 0;
    public static double beautyValueMax = 10;
    public static String hintTitle = "";
    public static String hintDesc = "";
    public static List<String> stickerPics = new ArrayList<>();
    public static int selectedSticker = -1;

    public static void onAppBilingCallBack(int code, String message) {
        Log.d(TAG, "onAppBilingCallBack " + code + " " + message);
    }

    public static void onAppBilingDataCallBack(String json, String signature) {
        Log.d(TAG, "onAppBilingDataCallBack " + json + " " + signature);
    }

    public static void onAppBilingRestoreAndroidCallBack(String json, String signature) {
        Log.d(TAG, "onAppBilingRestoreAndroidCallBack " + json + " " + signature);
    }

    public static void dealProductInfo(List<ProductModel> products) {
        StringBuilder sb = new StringBuilder("dealProductInfo");
        for (ProductModel p : products) {
            sb.append(' ').append(p.sku).append(':').append(p.priceCurrencyCode).append(':').append(p.price);
        }
        Log.d(TAG, sb.toString());
    }

    public static void downloadProgress(int status, int soFar, int total, int speed) {
        Log.d(TAG, "downloadProgress " + status + " " + soFar + " " + total + " " + speed);
    }

    public static void downloadStatus(int status, String message) {
        Log.d(TAG, "downloadStatus " + status + " " + message);
    }

    public static void updateBgCameraTexture(byte[] jpeg, int cameraId) {
        Log.d(TAG, "updateBgCameraTexture " + jpeg.length + " " + cameraId);
    }

    public static void openCameraFailed() {
        Log.d(TAG, "openCameraFailed");
    }

    public static void onPhotoTaken(String fromActivity, String path) {
        Log.d(TAG, "onPhotoTaken " + fromActivity + " " + path);
    }

    /**
     * Works on the caller's cv::Mat in place (a view of it, not owned here): the frame comes in as
     * BGR and goes back as RGBA.
     */
    public static void handleOpencvFrame(long nativeObjAddr) {
        Mat frame = new Mat(new Pointer() { { address = nativeObjAddr; } });
        opencv_imgproc.cvtColor(frame, frame, opencv_imgproc.COLOR_BGR2RGBA);
    }

    /** The image's pixels as ARGB_8888 bytes, 4 a pixel; empty when it can't be read. */
    public static byte[] readCCImage(String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static double[] getCCImageSize(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        return new double[] {options.outWidth, options.outHeight};
    }
}
