/*
 * Builds AppActivity under Robolectric and checks what starting it sets up, and how camera returns
 * and activity results reach the game.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsTheGame() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elex.nikkigp", AppActivity.class.getName());
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, launch).setup();
        // The game's GL surface is expected as the first child of the content view.
        assertTrue(((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0) instanceof GLSurfaceView);
        assertTrue(FacebookSdk.isInitialized());
        // The downloader's context must be the application context, set before the activity
        // starts.
        assertEquals(c.get().getApplicationContext(), FileDownloadHelper.getAppContext());
        // Setup is expected to leave this text as the latest toast.
        assertEquals("In-App Purchase service settings are abnormal", ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void cameraReturnsAndActivityResult() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        c.newIntent(new Intent().putExtra("prev_act", "OpenCVCameraActivity2"));
        c.newIntent(new Intent().putExtra("open_camera_failed", true));
        // NativeGame logs each call under its tag, so the two intents give two entries in the
        // order they arrived.
        assertEquals("onPhotoTaken OpenCVCameraActivity2 " + c.get().getFilesDir() + "/opencv/opencv_image.jpg,openCameraFailed",
                ShadowLog.getLogsForTag("NativeGame").stream().map(l -> l.msg).collect(Collectors.joining(",")));
        // Only checks that a cancelled result with no data is passed on without an exception.
        c.get().onActivityResult(0xface, AppActivity.RESULT_CANCELED, null);
        c.destroy();
    }
}
