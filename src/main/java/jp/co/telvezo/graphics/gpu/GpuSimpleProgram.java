/*
 * Builds a GLES 2 program that copies a texture onto a four-vertex triangle strip, for either a 2D
 * texture or an external OES texture. The constructor compiles and links both shaders once.
 * render() binds the texture to unit 0, takes positions from GpuUtils.createVertices and
 * coordinates from GpuRotationMode, draws, then restores the bindings. Creating, rendering and
 * closing all need a current GL context.
 */
package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * テクスチャを四角形 (triangle strip) に描画するプログラム
 */
public class GpuSimpleProgram {
	/**
	 * Positions pass through unchanged, so vertex x and y are clip coordinates. The range -1..1
	 * covers the viewport, and values beyond it are clipped.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}\n";

	/**
	 * %s becomes the sampler type. sTexture is never set as a uniform, so it keeps its default
	 * unit 0, which render() activates.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform %s sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	private final int mTarget;
	private int mProgram;
	private final int mPositionLocation;
	private final int mTextureCoordLocation;

	/**
	 * 2D テクスチャ用
	 */
	public GpuSimpleProgram() {
		this(false);
	}

	/**
	 * @param oes true なら外部 OES テクスチャ用
	 */
	public GpuSimpleProgram(boolean oes) {
		mTarget = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
		String fragment = oes
				? "#extension GL_OES_EGL_image_external : require\n" + String.format(FRAGMENT_SHADER, "samplerExternalOES")
				: String.format(FRAGMENT_SHADER, "sampler2D");
		int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vs);
		GLES20.glAttachShader(mProgram, fs);
		GLES20.glLinkProgram(mProgram);
		// Attached shaders can be deleted at once; they are freed together with the program.
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		int[] status = new int[1];
		GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(mProgram);
			// close() deletes the unlinked program before the exception is thrown.
			close();
			throw new RuntimeException("glLinkProgram failed: " + log);
		}
		// Attribute locations are only looked up after a successful link.
		mPositionLocation = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mTextureCoordLocation = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
	}

	/**
	 * On a compile failure, the shader is deleted and the info log is carried in the exception.
	 */
	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("glCompileShader failed: " + log);
		}
		return shader;
	}

	/**
	 * @param texture テクスチャ名
	 * @param vertices 四隅の頂点 (x, y)
	 * @param textureCoordinates 四隅のテクスチャ座標 (s, t)
	 */
	public void render(int texture, FloatBuffer vertices, FloatBuffer textureCoordinates) {
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mTarget, texture);
		// Both buffers are rewound, because glVertexAttribPointer reads from each buffer's current
		// position.
		vertices.position(0);
		textureCoordinates.position(0);
		GLES20.glEnableVertexAttribArray(mPositionLocation);
		// Each vertex has two floats, so the stride is 8 bytes, matching the packed (x, y) and (s,
		// t) pairs.
		GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 8, vertices);
		GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
		GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureCoordinates);
		// Vertices in the order bottom-left, bottom-right, top-left, top-right form two triangles
		// covering the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Arrays, texture and program are unbound, so later GL code sees no leftover state from
		// this draw.
		GLES20.glDisableVertexAttribArray(mPositionLocation);
		GLES20.glDisableVertexAttribArray(mTextureCoordLocation);
		GLES20.glBindTexture(mTarget, 0);
		GLES20.glUseProgram(0);
		GpuUtils.checkGlError("render");
	}

	public void close() {
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
