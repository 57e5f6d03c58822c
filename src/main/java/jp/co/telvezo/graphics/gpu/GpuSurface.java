/*
 * Wraps an EGLSurface created by a subclass and ties it to a GpuContext. The constructor rejects
 * EGL_NO_SURFACE, so each instance starts with a real surface.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * GpuOffscreenSurface と GpuWindowSurface に共通の EGL サーフェス
 */
abstract class GpuSurface {
	private final GpuContext mGpuContext;
	private EGLSurface mSurface;

	GpuSurface(GpuContext gpuContext, EGLSurface surface) {
		if (surface == EGL14.EGL_NO_SURFACE) {
			throw new RuntimeException("EGL surface creation failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
		mGpuContext = gpuContext;
		mSurface = surface;
	}

	public void makeCurrent() {
		mGpuContext.makeCurrent(mSurface);
	}

	/**
	 * On a window surface this presents the frame; on a pbuffer, eglSwapBuffers has no effect.
	 */
	public void swapBuffers() {
		EGL14.eglSwapBuffers(mGpuContext.mDisplay, mSurface);
	}

	public void release() {
		// Resetting to EGL_NO_SURFACE makes a second release() do nothing.
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglDestroySurface(mGpuContext.mDisplay, mSurface);
			mSurface = EGL14.EGL_NO_SURFACE;
		}
	}
}
