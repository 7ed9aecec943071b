/*
 * Tests CameraPreview on shadowed cameras. Device refuses ids it lacks and parameters whose
 * picture size it does not list, and Jpeg lets YuvImage compression run. The first test follows
 * the size, frame rate and focus choices across switches. The second checks that a failed open
 * returns false and leaves the camera released.
 */
package com.alnelia.nuan3.core;

import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.YuvImage;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraPreviewTest.Device.class, CameraPreviewTest.Jpeg.class})
public class CameraPreviewTest {
    // The device: an id it lacks fails to open, and a picture size it lacks is refused.
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            if (id >= getNumberOfCameras()) throw new RuntimeException("no camera " + id);
            // Kept so that assertPreview reads the camera CameraPreview opened last.
            return last = ShadowCamera.open(id);
        }

        @Implementation
        protected void setParameters(Camera.Parameters p) {
            // contains is a text search in the comma list, so a size counts as listed when its
            // text appears anywhere in it.
            if (!p.get("picture-size-values").contains(p.get("picture-size"))) throw new RuntimeException("setParameters failed");
            super.setParameters(p);
        }
    }

    // Robolectric lacks YuvImage's encoder: stand-in encoding the luma plane.
    @Implements(YuvImage.class)
    public static class Jpeg {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int w, int h, int[] offsets,
                int[] strides, int quality, OutputStream out, byte[] tmp) throws Exception {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            // The first w * h bytes fill the gray raster; the rest of the buffer is ignored.
            img.getRaster().setDataElements(0, 0, w, h, Arrays.copyOf(yuv, w * h));
            return ImageIO.write(img, "jpg", out);
        }
    }

    private static Camera.Parameters addCamera(int id) {
        ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        Camera.Parameters p = Camera.open(id).getParameters();
        p.set("preview-size-values", "1280x720,800x600,640x480,320x240");
        p.set("preview-frame-rate-values", "15,24,30");
        return p;
    }

    private static void assertPreview(int id, String expected) {
        Camera.Parameters p = Device.last.getParameters();
        Camera.Size s = p.getPreviewSize();
        assertEquals(id, ShadowCamera.getLastOpenedCameraId());
        assertEquals(expected, s.width + "x" + s.height + "@" + p.getPreviewFrameRate() + " " + p.getFocusMode());
        ShadowLog.clear();
        // A 4:2:0 frame holds 1.5 bytes per pixel, so 640 x 480 gives 460800 bytes.
        shadowOf(Device.last).invokePreviewCallback(new byte[s.width * s.height * 3 / 2]);
        String log = ShadowLog.getLogsForTag("NativeGame").get(0).msg;
        // The log must carry a positive number followed by the camera id.
        assertTrue(log, log.matches("updateBgCameraTexture [1-9]\\d* " + id));
    }

    @Test
    public void gameBackgroundFollowsTheCamera() {
        addCamera(0);
        addCamera(1).set("focus-mode-values", "auto," + FOCUS_MODE_CONTINUOUS_VIDEO);
        CameraPreview preview = new CameraPreview();
        CameraPreview.SetCameraConfig(640, 480, 14);
        assertTrue(preview.OpenCamera());
        // 640x480 is listed, so it is expected as is. 14 fps is not listed, and 15 is expected.
        assertPreview(0, "640x480@15 auto");
        Camera first = Device.last;

        CameraPreview.SetCameraConfig(300, 200, 60);
        preview.SwitchCamera();
        assertTrue(shadowOf(first).isReleased());
        // 300x200 is not listed; 320x240, the smallest listed size that covers it, is expected. 60
        // fps is above every listed rate, so 30 is expected, and camera 1 offers continuous-video
        // focus.
        assertPreview(1, "320x240@30 " + FOCUS_MODE_CONTINUOUS_VIDEO);

        preview.SwitchCamera();
        // The last config carries over when switching back to camera 0, which keeps auto focus.
        assertPreview(0, "320x240@30 auto");
        preview.CloseCamera();
        assertTrue(shadowOf(Device.last).isReleased());
    }

    @Test
    public void cameraThatFailsToOpen() {
        ShadowCamera.clearCameraInfo();
        assertFalse(new CameraPreview().OpenCamera());
        // Device now rejects parameters whose picture size is not 1280x960. OpenCamera is expected
        // to fail and leave the camera released.
        addCamera(0).set("picture-size-values", "1280x960");
        assertFalse(new CameraPreview().OpenCamera());
        assertTrue(shadowOf(Device.last).isReleased());
    }
}
