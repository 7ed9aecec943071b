/*
 * Runs OpenCVCameraActivity2 with the game state it reads set in NativeGame's static fields, and
 * drives it through the beauty slider, sticker list, hint dialog, frame processing, capture,
 * camera switch and back button. Frames enter through onCameraFrame as a fixed 640x480 Mat, and
 * the color checks rely on NativeGame.handleOpencvFrame turning BGR into RGBA in place.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alnelia.nuan3.game.NativeGame;
import com.elex.nikkigp.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * 360x640 dp at xhdpi, twice the dp size, gives a 720x1280-pixel screen, the same as the game size
 * in the intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenCVCameraActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    private OpenCVCameraActivity2 open(String hint, String... pics) {
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeGame.cameraWidth = 720; NativeGame.cameraHeight = 1280; NativeGame.cameraScale = 1;
        NativeGame.beautyValue = 3; NativeGame.beautyValueMax = 10;
        NativeGame.hintTitle = "Tip"; NativeGame.hintDesc = hint;
        NativeGame.stickerPics = Arrays.asList(pics);
        // Each sticker file is 6 rows high and 8 plus its index columns wide, filled with one
        // opaque color, so the files differ in size.
        for (int k = 0; k < pics.length; k++) {
            Imgcodecs.imwrite(pics[k], new Mat(6, 8 + k, CvType.CV_8UC4, new Scalar(1, 2, 3, 255)));
        }
        Intent i = new Intent().putExtra("game_width", 720).putExtra("game_height", 1280);
        return Robolectric.buildActivity(OpenCVCameraActivity2.class, i).setup().get();
    }

    private static Mat frame(OpenCVCameraActivity2 a) {
        // All four channels differ, so a swapped channel order shows up in the pixel checks.
        Mat m = new Mat(480, 640, CvType.CV_8UC4, new Scalar(10, 20, 30, 255));
        return a.onCameraFrame(new CvCameraViewFrame() {
            public Mat rgba() { return m; }
            public Mat gray() { return null; }
            public void release() { }
        });
    }

    private static void up(OpenCVCameraActivity2 a, float x, float y) {
        // Pending main-looper work runs before the touch, so the touch reaches a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void liveCameraScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // The loop sets facing to the id, so camera 0 faces back and camera 1 faces front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        String dir = app.getCacheDir() + "/";
        OpenCVCameraActivity2 a = open("Smile", dir + "a.png", dir + "b.png");
        SeekBar bar = a.findViewById(R.id.sliderbar);
        View board = a.findViewById(R.id.back_board);
        // The assertions tie the slider to beautyValue by progress = beautyValue / beautyValueMax
        // * 100: 3 of 10 shows as 30, and setting 50 writes back 5.0.
        assertEquals(30, bar.getProgress());
        assertEquals(View.GONE, board.getVisibility());
        OpenCVCameraView2 v = a.findViewById(R.id.opencv_camera_view);
        // Robolectric makes no surface: tell the view it has one, so it opens the front camera.
        v.surfaceChanged(v.getHolder(), 0, v.getWidth(), v.getHeight());
        // Id 1 is the front camera, the one opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1.125f, v.getCameraScale(), 0);

        a.findViewById(R.id.btn_beauty).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(50);
        assertEquals(5.0, NativeGame.beautyValue, 1e-9);

        a.findViewById(R.id.btn_stickers).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        // Picking the second sticker sets selectedSticker to 1 and moves the selected mark from
        // the first cell to it.
        row.getChildAt(1).performClick();
        assertEquals(1, NativeGame.selectedSticker);
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.selected).getVisibility());
        // A touch at y 1200, near the bottom of the 1280-pixel screen, leaves the sticker list
        // open; one near the top closes the board.
        up(a, 10, 1200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.listview).getVisibility());
        up(a, 10, 10);
        assertEquals(View.GONE, board.getVisibility());

        a.findViewById(R.id.btn_hint).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tip", shadowOf(d).getTitle().toString());
        assertEquals("Smile", shadowOf(d).getMessage().toString());

        // Sent as BGR, the game gives RGBA back; 1 / 1.125 scales 640x480 to 569x427.
        Mat out = frame(a);
        assertEquals(CvType.CV_8UC4, out.type());
        assertEquals(569, out.cols());
        assertEquals(427, out.rows());
        // Pixel (200, 300) lies inside the 569x427 result and comes back with the camera's
        // original channel values.
        assertArrayEquals(new double[] {10, 20, 30, 255}, out.get(200, 300), 0);

        // The click only arms the capture; the next frame is the one saved, under
        // files/opencv/opencv_image.jpg.
        a.findViewById(R.id.take_cam_btn).performClick();
        frame(a);
        Mat saved = Imgcodecs.imread(a.getFilesDir() + "/opencv/opencv_image.jpg");
        assertEquals(427, saved.cols());
        // imread returns B, G, R, so 30, 20, 10 is the frame's 10, 20, 30 kept through JPEG within
        // 2; its width of 427 matches the processed frame's row count.
        assertArrayEquals(new double[] {30, 20, 10}, saved.get(280, 200), 2);
        assertEquals("OpenCVCameraActivity2", shadowOf(a).getNextStartedActivity().getStringExtra("prev_act"));

        a.findViewById(R.id.switch_cam_btn).performClick();
        // Switching from the front camera reopens the back one, id 0.
        assertEquals(CameraBridgeViewBase.CAMERA_ID_BACK, v.getCameraIndex());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.back_btn).performClick();
        assertEquals(AppActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Lets the view release the camera it opened.
        v.surfaceDestroyed(v.getHolder());
    }

    @Test
    public void noHintTextHidesHintButton() {
        // An empty hint and no sticker files.
        OpenCVCameraActivity2 a = open("");
        assertEquals(View.GONE, a.findViewById(R.id.btn_hint).getVisibility());
    }
}
