package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for a device's EGL context handle, beside the EGLImpl stand-in: android-all's one
 * loads the native GL library, which the JVM lacks. EGL10.EGL_NO_CONTEXT is one of these. It
 * holds no GL.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        // Returns null, unlike Android's class, which returns the GL object it holds.
        return null;
    }
}
