/*
 * Checks that NNContextFactory asks EGL for an ES 3 context, falls back to ES 2 when that yields
 * EGL_NO_CONTEXT, logs the version it ends up with, and destroys contexts through EGL. The Egl
 * runner lets the EGL classes load inside Robolectric's sandbox so they can be mocked.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import org.junit.*;
import org.junit.runner.*;
import org.junit.runners.model.*;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

import java.util.*;
import java.util.stream.Collectors;

import javax.microedition.khronos.egl.*;

@RunWith(NNContextFactoryTest.Egl.class)
public class NNContextFactoryTest {
    // Robolectric never sandboxes javax.*, so EGL's JNI class init fails: sandbox it, natives as no-ops
    public static class Egl extends RobolectricTestRunner {
        public Egl(Class<?> c) throws InitializationError { super(c); }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
            var b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
                    .addInstrumentedPackage("javax.microedition.khronos.").addInstrumentedPackage("com.google.android.gles_jni.");
            // Passes every builder setting through unchanged; only shouldAcquire differs.
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String n) {
                    return n.startsWith("javax.microedition.khronos.") || super.shouldAcquire(n);
                }
            };
        }
    }

    @Test
    public void es3ThenEs2FallbackAndDestroy() {
        var egl = mock(EGL10.class);
        EGLContext es3 = mock(EGLContext.class), es2 = mock(EGLContext.class);
        var f = new NNContextFactory();
        when(egl.eglCreateContext(any(), any(), any(), any())).thenReturn(es3);
        assertSame(es3, f.createContext(egl, null, null));
        when(egl.eglCreateContext(any(), any(), any(), any()))
                .thenAnswer(i -> i.<int[]>getArgument(3)[1] == 3 ? EGL10.EGL_NO_CONTEXT : es2);
        assertSame(es2, f.createContext(egl, null, null));
        var a = ArgumentCaptor.forClass(int[].class);
        // Three requests, all with no shared context: 3 for the first call, then 3 and 2 for the
        // fallback.
        verify(egl, times(3)).eglCreateContext(any(), any(), same(EGL10.EGL_NO_CONTEXT), a.capture());
        assertEquals("[12440, 3, 12344][12440, 3, 12344][12440, 2, 12344]",
                a.getAllValues().stream().map(Arrays::toString).collect(Collectors.joining()));
        assertEquals("setGlVersion 3setGlVersion 2",
                ShadowLog.getLogsForTag("Cocos2dxHelper").stream().map(l -> l.msg).collect(Collectors.joining()));
        f.destroyContext(egl, null, es2);
        // Destroy passes display and context straight through to EGL.
        verify(egl).eglDestroyContext(null, es2);
    }
}
