/*
 * Creates a GL_TEXTURE_EXTERNAL_OES texture name for sampling with a samplerExternalOES shader,
 * such as GpuSimpleProgram(true); close() deletes it once.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * カメラ映像を受ける外部 OES テクスチャ
 */
public class GpuOesTexture {
	private int mName;

	public GpuOesTexture() {
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		mName = names[0];
		// External OES textures allow only NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mName);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		// A pending GL error is only logged, not thrown.
		GpuUtils.checkGlError("GpuOesTexture");
	}

	public int getName() {
		return mName;
	}

	public void close() {
		if (mName != 0) {
			GLES20.glDeleteTextures(1, new int[] { mName }, 0);
			mName = 0;
		}
	}
}
