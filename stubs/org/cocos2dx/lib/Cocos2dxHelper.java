/*
 * Stand-in for the cocos2d-x engine's helper (not part of this source): it only keeps and logs the
 * OpenGL ES version that NNContextFactory reports.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static int sGlVersion;

    public static void setGlVersion(int version) {
        sGlVersion = version;
        Log.d("Cocos2dxHelper", "setGlVersion " + sGlVersion);
    }
}
