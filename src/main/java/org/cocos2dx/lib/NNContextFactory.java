/*
 * Supplies the EGL context for a GLSurfaceView. It first asks for an OpenGL ES 3 context and tries
 * once more with ES 2 if that fails. The version it settles on is passed to Cocos2dxHelper, and
 * destroyContext only logs when EGL refuses to release a context.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class NNContextFactory implements GLSurfaceView.EGLContextFactory {
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * This field is static and is only ever lowered, so after one fallback every later
     * createContext in the process asks for ES 2 directly.
     */
    private static int glVersion = 3;

    NNContextFactory() {
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display,
                                    EGLConfig config) {
        Log.d("nn_gl_es", "creating OpenGL ES " + glVersion + " context");
        // EGL reads this as key-value pairs ended by EGL_NONE, here requesting client version
        // glVersion.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, glVersion,
                EGL10.EGL_NONE};

        EGLContext con = egl.eglCreateContext(display, config,
                EGL10.EGL_NO_CONTEXT, attrib_list);

        // Fall back to OpenGL ES 2 when an ES 3 context cannot be created
        if (con == null || EGL10.EGL_NO_CONTEXT == con) {
            glVersion = 2;
            Cocos2dxHelper.setGlVersion(2);
            Log.d("nn_gl_es", "creating OpenGL ES " + glVersion + " context");
            int[] attrib_list2 = {EGL_CONTEXT_CLIENT_VERSION, glVersion,
                    EGL10.EGL_NONE};
            // Whatever this second attempt returns, including a failed context, is returned
            // unchanged.
            con = egl.eglCreateContext(display, config,
                    EGL10.EGL_NO_CONTEXT, attrib_list2);
        } else {
            Cocos2dxHelper.setGlVersion(glVersion);
        }
        return con;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display,
                               EGLContext context) {
        // A failure here is only logged and is not retried.
        if (!egl.eglDestroyContext(display, context)) {
            Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
        }
    }
}
