/*
 * Creates a width x height pbuffer surface from the context's display and config; the superclass
 * constructor throws if EGL returns EGL_NO_SURFACE.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.EGL14;

/**
 * Pbuffer サーフェス
 */
public class GpuOffscreenSurface extends GpuSurface {

	public GpuOffscreenSurface(GpuContext gpuContext, int width, int height) {
		super(gpuContext, EGL14.eglCreatePbufferSurface(gpuContext.mDisplay, gpuContext.mConfig,
				new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0));
	}
}
