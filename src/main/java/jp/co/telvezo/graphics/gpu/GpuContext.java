/*
 * Opens the default EGL display, picks an RGBA8888 config for window and pbuffer surfaces, and
 * creates a GLES context, trying GLES 3 first when asked and falling back to GLES 2. The
 * package-visible mDisplay and mConfig are read by the surface classes to create surfaces, and
 * makeCurrent binds one of those surfaces with this context. release() tears everything down and
 * resets the fields, so a second call returns early.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * EGL のディスプレイ, コンフィグと GLES コンテキスト
 */
public class GpuContext {
	private static final String TAG = GpuContext.class.getSimpleName();

	/** flags: 録画可能なコンフィグを選ぶ */
	public static final int FLAG_RECORDABLE = 1;
	/** flags: 端末が対応していれば GLES 3 を使う */
	public static final int FLAG_TRY_GLES3 = 2;

	/**
	 * This is the EGL_ANDROID_recordable attribute, which EGL14 does not define.
	 */
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;

	EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
	EGLConfig mConfig;
	private EGLContext mContext = EGL14.EGL_NO_CONTEXT;

	/**
	 * @param shared 共有するコンテキスト (null なら共有しない)
	 * @param flags 1: 録画可能なコンフィグ, 2: 対応していれば GLES 3
	 */
	public GpuContext(GpuContext shared, int flags) {
		// A context shared with another GpuContext can use that context's textures and other GL
		// objects; null gives an unshared context.
		EGLContext sharedContext = shared == null ? EGL14.EGL_NO_CONTEXT : shared.mContext;
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// version receives the EGL major number at index 0 and the minor number at index 1.
		if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
			throw new RuntimeException("eglInitialize failed.");
		}
		if ((flags & FLAG_TRY_GLES3) != 0) {
			mConfig = chooseConfig(flags, EGLExt.EGL_OPENGL_ES3_BIT_KHR);
			// A missing GLES 3 config or a failed GLES 3 context leaves mContext as
			// EGL_NO_CONTEXT, which sends control to the GLES 2 path below.
			if (mConfig != null) {
				mContext = EGL14.eglCreateContext(mDisplay, mConfig, sharedContext,
						new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE }, 0);
			}
		}
		if (mContext == EGL14.EGL_NO_CONTEXT) {
			// GLES 3 が使えない場合は GLES 2
			mConfig = chooseConfig(flags, EGL14.EGL_OPENGL_ES2_BIT);
			mContext = EGL14.eglCreateContext(mDisplay, mConfig, sharedContext,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			if (mContext == EGL14.EGL_NO_CONTEXT) {
				throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
			}
		}
	}

	private EGLConfig chooseConfig(int flags, int renderableType) {
		// With FLAG_RECORDABLE unset, the pair becomes EGL_NONE, 1. EGL_NONE ends the list there,
		// so the trailing values are ignored.
		int[] attribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, renderableType,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
				(flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
				EGL14.EGL_NONE
		};
		// Only one config is requested; the first match is used.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)) {
			Log.w(TAG, "no EGLConfig for renderable type 0x" + Integer.toHexString(renderableType));
			return null;
		}
		return configs[0];
	}

	/**
	 * どのサーフェスもカレントにしない
	 */
	public void makeCurrentNothing() {
		EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	}

	void makeCurrent(EGLSurface surface) {
		if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
			throw new RuntimeException("eglMakeCurrent failed.");
		}
	}

	/**
	 * コンテキストを解放する。解放済みなら何もしない。
	 */
	public void release() {
		// mDisplay is reset at the end, so this check makes repeated release() calls do nothing.
		if (mDisplay == EGL14.EGL_NO_DISPLAY) {
			return;
		}
		// The context is unbound from the current thread before it is destroyed.
		makeCurrentNothing();
		EGL14.eglDestroyContext(mDisplay, mContext);
		EGL14.eglReleaseThread();
		EGL14.eglTerminate(mDisplay);
		mDisplay = EGL14.EGL_NO_DISPLAY;
		mContext = EGL14.EGL_NO_CONTEXT;
		mConfig = null;
	}
}
