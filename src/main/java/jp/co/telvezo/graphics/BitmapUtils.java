package jp.co.telvezo.graphics;

import android.graphics.Bitmap;

import java.nio.Buffer;

public class BitmapUtils {

	/**
	 * Buffer -> Bitmap に変換し, 垂直反転
	 *
	 * @param dst
	 *            Bitmap 出力
	 * @param src
	 *            Direct buffer 入力
	 * @param stride
	 *            入力のストライド
	 */
	public static boolean copyPixelsToBitmap(Bitmap dst, Buffer src, int stride) {
		// Defaults to flipping vertically and to GL_RGBA source order, matching rows read back
		// bottom-up from GL.
		return copyPixelsToBitmap(dst, src, stride, true, GL_RGBA);
	}

	/**
	 * Buffer -> Bitmap
	 *
	 * @param dst Bitmap 出力
	 * @param src Direct buffer入力
	 * @param stride
	 * @param flip flipするかどうか
	 * @param format GL_RGBA or GL_BGRA
	 */
	public static native boolean copyPixelsToBitmap(Bitmap dst, Buffer src,
			int stride, boolean flip, int format);

	 /**
	   * @return a new Bitmap or src
	   */
	private static Bitmap createBitmap(Bitmap src, int width, int height, Bitmap.Config config) {
		// Reuses src only when width, height and config all match; otherwise src is recycled, so
		// callers must not use the old reference after this returns.
		if (src != null && src.getWidth() == width && src.getHeight() == height && src.getConfig() == config) {
			return src;
		}
		if (src != null) {
			src.recycle();
		}
		return Bitmap.createBitmap(width, height, config);
	}

	/**
	 * 新しい Bitmap を生成するか, Bitmap src を返す
	 *
	 * @param src 渡すBitmap
	 * @param width
	 * @param height
	 */
	public static Bitmap createBitmap(Bitmap src, int width, int height) {
		return createBitmap(src, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Bitmap の生成
	 *
	 * @param src
	 * @param srcForm
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap srcForm) {
		return createBitmap(src, srcForm.getWidth(), srcForm.getHeight());
	}

	/**
	 * scale 倍したサイズを multiple (2のべきじょう) の倍数に切り上げた Bitmap を返す
	 * @param src
	 * @param srcFrom
	 * @param scale
	 * @param multiple
	 */
	public static Bitmap createBitmap (Bitmap src, Bitmap srcFrom, float scale, int multiple) {
		// Round-up trick valid only when multiple is a power of two: with multiple-1 as the mask,
		// adding it and clearing the low bits rounds up.
		multiple --;
		// Example: width 100, scale 1.5 gives 150; with multiple 4 the result is (150+3)&~3 = 152.
		int multipleWidth = (Math.round(srcFrom.getWidth() * scale) + multiple) & ~ multiple;
		int multipleHeight = (Math.round(srcFrom.getHeight() * scale) + multiple) & ~ multiple;
		return createBitmap(src, multipleWidth, multipleHeight);
	}

	/**
	 * multiple = 4 で生成
	 * @param dst
	 * @param src
	 * @param scale
	 */
	public static Bitmap createBitmap(Bitmap dst, Bitmap src, float scale) {
		return createBitmap (dst, src, scale, 4);
	}

	/**
	 * Buffer 回転ー＞ Bitmap
	 * @param dst
	 * @param src
	 * @param srcStride
	 * @param srcWidth
	 * @param srcHeight
	 * @param degrees
	 */
	public static native boolean rotatePixelsToBitmap(Bitmap dst, Buffer src, int srcStride, int srcWidth, int srcHeight, int degrees);

	/**
	 * OpenGL enum values handed to the native copy as its format argument.
	 */
	public static final int GL_RGBA = 0x1908;
	public static final int GL_BGRA = 0x80E1;

}
