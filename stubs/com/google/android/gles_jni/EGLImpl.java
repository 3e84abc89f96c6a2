package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for a device's EGL driver, whose native library the JVM lacks. It stands ahead of
 * android-all's class on the test class path so that libGDX's Android backend can start under
 * Robolectric: the display initialises and offers one OpenGL ES 2.0 config. It creates no
 * contexts or surfaces; nothing here renders.
 */
public class EGLImpl implements EGL10 {
    private final EGLDisplay mDisplay = new EGLDisplay() { };
    private final EGLConfig mConfig = new EGLConfig() { };

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return mDisplay;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // Ignores the requested attributes and offers the single config, whereas a real driver
        // offers only configs that match them.
        return eglGetConfigs(display, configs, size, count);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) configs[0] = mConfig;
        count[0] = 1;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Always fails, where a real driver binds the context and surfaces and returns true;
        // eglCreateContext here never yields a context to bind.
        return false;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public int eglGetError() {
        // Always EGL_SUCCESS, even after calls here that return false; a real driver reports the
        // error of the last failed call.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return false;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
