package jp.co.telvezo.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.telvezo.graphics.BitmapUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native pixel copy behind BitmapUtils' native methods, done in Java on the
 * Bitmap. The buffer is read from its start, as the native side reads a direct buffer's address.
 */
@Implements(BitmapUtils.class)
public class ShadowBitmapUtils {

	@Implementation
	protected static boolean copyPixelsToBitmap(Bitmap dst, Buffer src, int stride, boolean flip, int format) {
		int w = dst.getWidth();
		int h = dst.getHeight();
		ByteBuffer b = (ByteBuffer) src;
		if ((format != BitmapUtils.GL_RGBA && format != BitmapUtils.GL_BGRA) || b.capacity() < (h - 1) * stride + w * 4) {
			return false;
		}
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			int offset = (flip ? h - 1 - y : y) * stride;
			for (int x = 0; x < w; x++) {
				row[x] = color(b, offset + x * 4, format == BitmapUtils.GL_BGRA);
			}
			dst.setPixels(row, 0, w, 0, y, w, 1);
		}
		return true;
	}

	@Implementation
	protected static boolean rotatePixelsToBitmap(Bitmap dst, Buffer src, int srcStride, int srcWidth, int srcHeight, int degrees) {
		boolean swap = degrees == 90 || degrees == 270;
		if ((degrees != 0 && degrees != 180 && !swap)
				|| dst.getWidth() != (swap ? srcHeight : srcWidth) || dst.getHeight() != (swap ? srcWidth : srcHeight)) {
			return false;
		}
		ByteBuffer b = (ByteBuffer) src;
		for (int y = 0; y < srcHeight; y++) {
			for (int x = 0; x < srcWidth; x++) {
				int c = color(b, y * srcStride + x * 4, false);
				// clockwise: (x, y) goes to 90: (H-1-y, x), 180: (W-1-x, H-1-y), 270: (y, W-1-x)
				switch (degrees) {
				case 0: dst.setPixel(x, y, c); break;
				case 90: dst.setPixel(srcHeight - 1 - y, x, c); break;
				case 180: dst.setPixel(srcWidth - 1 - x, srcHeight - 1 - y, c); break;
				default: dst.setPixel(y, srcWidth - 1 - x, c); break;
				}
			}
		}
		return true;
	}

	private static int color(ByteBuffer b, int p, boolean bgra) {
		int c0 = b.get(p) & 0xff;
		int c2 = b.get(p + 2) & 0xff;
		return Color.argb(b.get(p + 3) & 0xff, bgra ? c2 : c0, b.get(p + 1) & 0xff, bgra ? c0 : c2);
	}
}
