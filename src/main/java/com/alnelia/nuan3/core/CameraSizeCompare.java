/*
 * Orders camera sizes largest first: by width descending, then height descending, e.g. 640x480
 * before 640x360.
 */
package com.alnelia.nuan3.core;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeCompare implements Comparator<Camera.Size> {

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        if (lhs.width != rhs.width) {
            return rhs.width - lhs.width;
        } else {
            return rhs.height - lhs.height;
        }
    }
}
