/*
 * Runs the game screen and passes events to the C++ side through NativeGame. onCreate sets up
 * login and billing, then handles any camera result on the launch intent; onNewIntent handles
 * later camera returns the same way. startDownload gives a file to FileDownloader with a
 * NotificationListener that holds this activity weakly, and the download callbacks go on to
 * NativeGame. The static camera getters and setters read and write NativeGame's static fields, so
 * the camera screens and the game share one set of values.
 */
package com.alnelia.nuan3.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnelia.nuan3.core.util.BillingHelper;
import com.alnelia.nuan3.game.NativeGame;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The game's activity. Its static members are the bridge to the C++ game, which they hand on to.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * Items are kept by download id; DownloadTest reads the item for mDownloadId from here.
     */
    public final FileDownloadNotificationHelper<NotificationListener.NotificationItem> notificationHelper =
            new FileDownloadNotificationHelper<>();
    /**
     * Holds the id that start() returned. DownloadTest expects it to be back at 0 once a download
     * has finished, paused or failed.
     */
    public int mDownloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginClient.getInstance().initialize(this);
        BillingHelper.getInstance().init(this);
        // A launch intent without camera extras matches neither check in onCameraReturn, so
        // nothing is sent to the game.
        onCameraReturn(getIntent());
    }

    /**
     * The camera screens come back to this single-task activity with startActivity and extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see this return intent rather than the launch
        // intent.
        setIntent(intent);
        onCameraReturn(intent);
    }

    private void onCameraReturn(Intent intent) {
        // One intent can carry both a failed opening and a photo. The failure is reported to the
        // game first.
        if (intent.getBooleanExtra("open_camera_failed", false)) {
            NativeGame.openCameraFailed();
        }
        String prevAct = intent.getStringExtra("prev_act");
        if (prevAct != null) {
            // The photo is read from files/opencv under the fixed image name, which
            // AppActivityTest expects as opencv_image.jpg.
            NativeGame.onPhotoTaken(prevAct,
                    getFilesDir().getAbsolutePath() + "/opencv/" + Constants.OPENCV_IMAGE_NAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to FacebookAdapter, whatever its request code.
        FacebookAdapter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        BillingHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * Called by the game: downloads url to path with a progress notification.
     */
    public void startDownload(String url, String path, String title, String description) {
        Log.d(TAG, "startDownload " + url + " -> " + path);
        // The weak reference lets the activity be collected while a download is still running. A
        // later start overwrites mDownloadId with the new task's id.
        mDownloadId = FileDownloader.getImpl().create(url).setPath(path)
                .setListener(new NotificationListener(new WeakReference<>(this), title, description))
                .start();
    }

    public void downloadProgress(int status, int soFar, int total, int speed) {
        NativeGame.downloadProgress(status, soFar, total, speed);
    }

    public void downloadStatus(int status, String message) {
        NativeGame.downloadStatus(status, message);
    }

    public static void onAppBilingCallBack(int code, String message) {
        NativeGame.onAppBilingCallBack(code, message);
    }

    public static void onAppBilingDataCallBack(String json, String signature) {
        NativeGame.onAppBilingDataCallBack(json, signature);
    }

    public static void onAppBilingRestoreAndroidCallBack(String json, String signature) {
        NativeGame.onAppBilingRestoreAndroidCallBack(json, signature);
    }

    public static void dealProductInfo(ArrayList<ProductModel> products) {
        NativeGame.dealProductInfo(products);
    }

    public static void updateBgCameraTexture(byte[] jpeg, int cameraId) {
        NativeGame.updateBgCameraTexture(jpeg, cameraId);
    }

    public static void handleOpencvFrame(long nativeObjAddr) {
        NativeGame.handleOpencvFrame(nativeObjAddr);
    }

    public static double getCameraWidth() {
        return NativeGame.cameraWidth;
    }

    public static double getCameraHeight() {
        return NativeGame.cameraHeight;
    }

    public static double getCameraScale() {
        return NativeGame.cameraScale;
    }

    public static double getCameraBeautyValue() {
        return NativeGame.beautyValue;
    }

    public static void setCameraBeautyValue(double value) {
        NativeGame.beautyValue = value;
    }

    public static double getCameraBeautyValueMax() {
        return NativeGame.beautyValueMax;
    }

    public static String getCameraHintTitle() {
        return NativeGame.hintTitle;
    }

    public static String getCameraHintDesc() {
        return NativeGame.hintDesc;
    }

    public static int cameraStickersCount() {
        return NativeGame.stickerPics.size();
    }

    public static String cameraStickerPic(int index) {
        // index must lie from 0 to cameraStickersCount() - 1, or the list lookup throws.
        return NativeGame.stickerPics.get(index);
    }

    public static boolean cameraIsStickerSelected(int index) {
        // A sticker counts as selected when its index equals the one stored by
        // selectCameraSticker, so only one sticker is selected at a time.
        return NativeGame.selectedSticker == index;
    }

    public static void selectCameraSticker(int index) {
        NativeGame.selectedSticker = index;
    }

    public static byte[] readCCImage(String fileName) {
        return NativeGame.readCCImage(fileName);
    }

    public static double[] getCCImageSize(String fileName) {
        return NativeGame.getCCImageSize(fileName);
    }
}
