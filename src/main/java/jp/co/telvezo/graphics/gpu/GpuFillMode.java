package jp.co.telvezo.graphics.gpu;

import android.graphics.PointF;

/**
 * 画像を描画先に収める方法
 */
public enum GpuFillMode {
	/**
	 * アスペクト比を保って描画先全体を埋める (はみ出した側は切り取られる)
	 */
	PreserveAspectRatioAndFill;

	/**
	 * @return 四角形の x, y の拡大率. 一方は 1, もう一方は 1 以上
	 */
	public PointF getScale(int width, int height, int srcWidth, int srcHeight) {
		// Example: a 1080x1920 target with a 1920x1080 source gives a ratio of about 3.16, so x is
		// scaled by 3.16 and y by 1.
		float ratio = ((float) srcWidth * height) / ((float) width * srcHeight);
		if (ratio > 1f) {
			// 元画像のほうが横長: 横にはみ出す
			return new PointF(ratio, 1f);
		}
		return new PointF(1f, 1f / ratio);
	}
}
