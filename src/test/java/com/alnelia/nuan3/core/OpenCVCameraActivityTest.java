/*
 * Tests OpenCVCameraActivity on the legacy Camera API: capture writes a JPEG sized to the game's
 * 720x1280, camera switching, and the return to AppActivity with or without a failure flag. The
 * Device shadow makes takePicture hand back a real JPEG the test sets, and addCamera registers the
 * cameras whose info the activity reads when it opens.
 */
package com.alnelia.nuan3.core;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.elex.nikkigp.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenCVCameraActivityTest.Device.class)
public class OpenCVCameraActivityTest {
    // The camera hands a real JPEG (ShadowCamera's is empty).
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        /**
         * JPEG bytes handed to every takePicture caller; set before the shutter click.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the JPEG callback at once, with no camera object, and skips the shutter and
            // raw callbacks.
            jpeg.onPictureTaken(picture, null);
        }
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Back (facing 0) gets orientation 90 and front (facing 1) gets 270.
        info.orientation = 90 * (facing * 2 + 1);
        ShadowCamera.addCameraInfo(id, info);
    }

    private static OpenCVCameraActivity open() {
        // Both game sizes go in the intent; the saved photo is expected at this size.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OpenCVCameraActivity.class)
                .putExtra("game_width", 720).putExtra("game_height", 1280);
        return Robolectric.buildActivity(OpenCVCameraActivity.class, i).setup().get();
    }

    private static Intent toGame(OpenCVCameraActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void takeSavesTheGameSizedPhoto() throws Exception {
        addCamera(0, CAMERA_FACING_BACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A landscape 1280x720 black JPEG; the saved photo must come out portrait, 720x1280.
        ImageIO.write(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), "jpg", out);
        Device.picture = out.toByteArray();
        OpenCVCameraActivity a = open();
        a.findViewById(R.id.take_cam_btn).performClick();
        byte[] f = Files.readAllBytes(new File(a.getFilesDir(), "opencv/opencv_image.jpg").toPath());
        assertEquals(0xffd8, (f[0] & 0xff) << 8 | f[1] & 0xff);
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(f));
        assertEquals("720x1280", photo.getWidth() + "x" + photo.getHeight());
        assertTrue(ShadowLog.getLogsForTag("OpenCVCameraActivity").stream()
                .anyMatch(l -> l.msg.equals("backToGame orientation:90, originalBM size:1280x720")));
        assertEquals("OpenCVCameraActivity", toGame(a).getStringExtra("prev_act"));
    }

    @Test
    public void switchBackAndNoCamera() {
        addCamera(0, CAMERA_FACING_BACK);
        // With only a back camera, the switch button is hidden.
        assertEquals(View.INVISIBLE, open().findViewById(R.id.switch_cam_btn).getVisibility());

        // Camera info accumulates across open calls within the test, so this adds a front camera
        // beside camera 0.
        addCamera(1, CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        OpenCVCameraActivity a = open();
        a.findViewById(R.id.switch_cam_btn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.back_btn).performClick();
        // Going back normally sends AppActivity an intent with no extras at all.
        assertNull(toGame(a).getExtras());

        // With no camera left, opening reports failure through open_camera_failed.
        ShadowCamera.clearCameraInfo();
        assertTrue(toGame(open()).getBooleanExtra("open_camera_failed", false));
    }
}
