/*
 * Creates an EGL window surface on a SurfaceTexture or a Surface. With releaseSurface, the Surface
 * is kept and released after the EGL surface in release().
 */
package jp.co.telvezo.graphics.gpu;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.view.Surface;

/**
 * SurfaceTexture または Surface に描画するウィンドウサーフェス
 */
public class GpuWindowSurface extends GpuSurface {
	private Surface mSurface;

	public GpuWindowSurface(GpuContext gpuContext, SurfaceTexture surfaceTexture) {
		super(gpuContext, EGL14.eglCreateWindowSurface(gpuContext.mDisplay, gpuContext.mConfig,
				surfaceTexture, new int[] { EGL14.EGL_NONE }, 0));
	}

	/**
	 * @param releaseSurface true なら release() で surface も解放する
	 */
	public GpuWindowSurface(GpuContext gpuContext, Surface surface, boolean releaseSurface) {
		super(gpuContext, EGL14.eglCreateWindowSurface(gpuContext.mDisplay, gpuContext.mConfig,
				surface, new int[] { EGL14.EGL_NONE }, 0));
		// The Surface is kept only when release is requested; otherwise mSurface stays null and
		// the caller still owns it.
		if (releaseSurface) {
			mSurface = surface;
		}
	}

	@Override
	public void release() {
		// The EGL surface is destroyed before the Surface it draws into is released.
		super.release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
	}
}
