/*
 * Creates an offscreen render target: an RGBA texture of the given size, attached as the colour
 * buffer of a framebuffer object. bind() directs drawing into the texture and unbind() returns to
 * the default framebuffer. getTextureName() lets the result be sampled later, for example by
 * GpuSimpleProgram. Every call needs a current GL context on the calling thread.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES20;

/**
 * RGBA の 2D テクスチャに描画するフレームバッファ
 */
public class GpuFramebuffer {
	private final int mWidth;
	private final int mHeight;
	private int mTextureName;
	private int mFramebufferName;

	public GpuFramebuffer(int width, int height) {
		mWidth = width;
		mHeight = height;
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		mTextureName = names[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureName);
		// Passing null allocates width x height pixels of storage without uploading any data.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Without mipmaps, the default mipmap minification filter would leave the texture
		// incomplete, so LINEAR is set.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamp to edge with no mipmaps also allows non-power-of-two sizes under GLES 2.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glGenFramebuffers(1, names, 0);
		mFramebufferName = names[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferName);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, mTextureName, 0);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		// Bindings are reset to 0 before the status check, so the error path leaves nothing bound.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			// Both names are deleted before the exception is thrown.
			close();
			throw new RuntimeException("framebuffer is not complete: 0x" + Integer.toHexString(status));
		}
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getTextureName() {
		return mTextureName;
	}

	public void bind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferName);
	}

	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void close() {
		// Names are reset to 0, so a second close() deletes nothing.
		if (mFramebufferName != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { mFramebufferName }, 0);
			mFramebufferName = 0;
		}
		if (mTextureName != 0) {
			GLES20.glDeleteTextures(1, new int[] { mTextureName }, 0);
			mTextureName = 0;
		}
	}
}
