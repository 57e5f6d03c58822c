package jp.co.telvezo.graphics.gpu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 画面の向きに合わせたテクスチャの回転 (時計回り) と左右反転
 */
public enum GpuRotationMode {
	/**
	 * Order matters: fromDisplayOrientation indexes values() by degrees / 90, plus 4 when
	 * mirrored.
	 */
	NORMAL(0, false),
	ROTATION_90(90, false),
	ROTATION_180(180, false),
	ROTATION_270(270, false),
	NORMAL_MIRRORED(0, true),
	ROTATION_90_MIRRORED(90, true),
	ROTATION_180_MIRRORED(180, true),
	ROTATION_270_MIRRORED(270, true);

	/** テクスチャの四隅 (s, t), 反時計回り: 左下, 右下, 右上, 左上 */
	private static final float[] CORNERS = { 0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f };
	/** 頂点の並び (左下, 右下, 左上, 右上) の CORNERS での位置 */
	private static final int[] ORDER = { 0, 1, 3, 2 };
	/** 左右反転した頂点の並びの CORNERS での位置 */
	private static final int[] ORDER_MIRRORED = { 1, 0, 2, 3 };

	private final int mDegrees;
	private final boolean mMirrored;

	GpuRotationMode(int degrees, boolean mirrored) {
		mDegrees = degrees;
		mMirrored = mirrored;
	}

	/**
	 * @param degrees 90 の倍数 (負の値や 360 以上も可)
	 * @param frontFacing フロントカメラなら true (左右反転)
	 */
	public static GpuRotationMode fromDisplayOrientation(int degrees, boolean frontFacing) {
		// Example: -90 becomes 270, which is index 3, or 7 for a front camera. Values that are not
		// a multiple of 90 round down.
		int d = ((degrees % 360) + 360) % 360;
		return values()[d / 90 + (frontFacing ? 4 : 0)];
	}

	public boolean needsSwapWidthAndHeight() {
		return mDegrees == 90 || mDegrees == 270;
	}

	/**
	 * @return GpuUtils.createVertices と同じ頂点順のテクスチャ座標
	 */
	public FloatBuffer getTextureCoordinatesFloatBuffer() {
		int[] order = mMirrored ? ORDER_MIRRORED : ORDER;
		float[] coords = new float[8];
		for (int i = 0; i < 4; i++) {
			// 時計回りに 90 度回すと, 各頂点は反時計回りに 1 つ先の隅を写す
			int corner = (order[i] + mDegrees / 90) % 4;
			coords[i * 2] = CORNERS[corner * 2];
			coords[i * 2 + 1] = CORNERS[corner * 2 + 1];
		}
		// Uses a direct buffer in native order, as glVertexAttribPointer requires.
		FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(coords).position(0);
		return buffer;
	}
}
