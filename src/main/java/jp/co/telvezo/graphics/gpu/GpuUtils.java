/*
 * Small GL helpers that log pending errors, clear to opaque black and build the direct vertex
 * buffers that GpuSimpleProgram.render reads.
 */
package jp.co.telvezo.graphics.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL のヘルパー
 */
public class GpuUtils {
	private static final String TAG = GpuUtils.class.getSimpleName();

	/**
	 * GL のエラーがあればログに出す
	 */
	public static void checkGlError(String op) {
		// glGetError returns and clears one error flag per call, so at most one pending error is
		// reported.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
		}
	}

	public static void clearColorBuffer() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * 四隅 (-1..1) を sx, sy 倍した頂点. 順序は左下, 右下, 左上, 右上 (triangle strip)
	 */
	public static FloatBuffer createVertices(float sx, float sy) {
		// With sx = sy = 1 the quad covers the whole viewport; larger values reach past it and the
		// excess is clipped.
		float[] vertices = { -sx, -sy, sx, -sy, -sx, sy, sx, sy };
		// GL reads vertex data from native memory, so the buffer is direct and in native byte
		// order, with 4 bytes per float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(vertices).position(0);
		return buffer;
	}

	/**
	 * createVertices と同じ頂点順の既定のテクスチャ座標
	 */
	public static FloatBuffer getDefaultImageVertices() {
		return GpuRotationMode.NORMAL.getTextureCoordinatesFloatBuffer();
	}

	/**
	 * アスペクト比を保って埋める拡大率に scale (エミュレートズーム) を掛けた頂点
	 */
	public static FloatBuffer createVerticesWithPreserveAspectRatioAndFill(int width, int height, int srcWidth, int srcHeight, float scale) {
		// Example: a 1280x720 source in a 720x1280 target gives ratio 1280*1280 / (720*720) ≈
		// 3.16, so x is scaled by about 3.16 and y by 1, before scale is applied.
		PointF s = GpuFillMode.PreserveAspectRatioAndFill.getScale(width, height, srcWidth, srcHeight);
		return createVertices(s.x * scale, s.y * scale);
	}
}
