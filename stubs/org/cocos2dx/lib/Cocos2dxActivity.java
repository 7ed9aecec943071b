/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this source). It loads
 * the native libraries the game brings (on this JVM OpenCV's, through JavaCPP) and sets up the
 * engine's GL view with NNContextFactory. No renderer is attached: there is no engine to draw.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public abstract class Cocos2dxActivity extends Activity {
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Loader.load(opencv_java.class);
        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setEGLContextFactory(new NNContextFactory());
        setContentView(mGLSurfaceView);
        Log.d("Cocos2dxActivity", "engine view set up");
    }
}
