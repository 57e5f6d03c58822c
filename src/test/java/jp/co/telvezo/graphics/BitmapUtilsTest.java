/*
 * Robolectric tests for BitmapUtils. They copy RGBA or BGRA byte rows with padding at a given
 * stride into a bitmap, with rows flipped vertically by default. They rotate a buffer into a
 * bitmap of the turned size, and they allocate bitmaps that are reused when the size already
 * matches and otherwise replaced by one whose sides are rounded up to a multiple.
 */
package jp.co.telvezo.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	/** rows of RGBA pixels, each row padded to stride bytes; pixel i is (i, 2i, 3i, 255) */
	private static ByteBuffer pixels(int width, int height, int stride) {
		// stride * height bytes; with stride 12 and width 2, each row holds 8 pixel bytes and 4
		// padding bytes that the copy must skip.
		ByteBuffer buffer = ByteBuffer.allocateDirect(stride * height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Numbering starts at 1 in row-major order, so a 2 x 2 source holds 1 2 on the
				// first row and 3 4 on the second.
				int i = y * width + x + 1;
				buffer.put(y * stride + x * 4, (byte) i).put(y * stride + x * 4 + 1, (byte) (2 * i))
						.put(y * stride + x * 4 + 2, (byte) (3 * i)).put(y * stride + x * 4 + 3, (byte) 255);
			}
		}
		return buffer;
	}

	/**
	 * Expected ARGB colour when the bytes are read as R, G, B, A; for example, i = 2 gives
	 * 0xff020406.
	 */
	private static int rgba(int i) {
		return 0xff000000 | (i << 16) | (2 * i << 8) | 3 * i;
	}

	/**
	 * Expected colour when the bytes are read as B, G, R, A, so red and blue swap; for example, i
	 * = 2 gives 0xff060402.
	 */
	private static int bgra(int i) {
		return 0xff000000 | (3 * i << 16) | (2 * i << 8) | i;
	}

	private static int[] read(Bitmap bitmap) {
		int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return colors;
	}

	@Test
	public void copiesRowsAtAStrideFlippedOrNot() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = pixels(2, 2, 12);

		// With flip false the rows stay in order; the three-argument form below flips them, so the
		// second source row (3, 4) comes first.
		assertTrue(BitmapUtils.copyPixelsToBitmap(bitmap, buffer, 12, false, BitmapUtils.GL_RGBA));
		assertArrayEquals(new int[] {rgba(1), rgba(2), rgba(3), rgba(4)}, read(bitmap));
		assertTrue(BitmapUtils.copyPixelsToBitmap(bitmap, buffer, 12));
		assertArrayEquals(new int[] {rgba(3), rgba(4), rgba(1), rgba(2)}, read(bitmap));
		assertTrue(BitmapUtils.copyPixelsToBitmap(bitmap, buffer, 12, false, BitmapUtils.GL_BGRA));
		assertArrayEquals(new int[] {bgra(1), bgra(2), bgra(3), bgra(4)}, read(bitmap));

		// A 19-byte buffer is shorter than two rows at stride 12, and a format other than the two
		// constants is refused; both answer false.
		assertFalse(BitmapUtils.copyPixelsToBitmap(bitmap, ByteBuffer.allocateDirect(19), 12, false, BitmapUtils.GL_RGBA));
		assertFalse(BitmapUtils.copyPixelsToBitmap(bitmap, buffer, 12, false, 0x1907));
	}

	@Test
	public void rotatesClockwiseIntoTheTurnedSize() {
		// source 3 x 2: 1 2 3 / 4 5 6
		ByteBuffer buffer = pixels(3, 2, 12);
		Bitmap turned = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// A 90-degree turn of the 3 x 2 source 1 2 3 / 4 5 6 gives a 2 x 3 bitmap whose rows read
		// 4 1 / 5 2 / 6 3.
		assertTrue(BitmapUtils.rotatePixelsToBitmap(turned, buffer, 12, 3, 2, 90));
		assertArrayEquals(new int[] {rgba(4), rgba(1), rgba(5), rgba(2), rgba(6), rgba(3)}, read(turned));

		Bitmap upsideDown = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// 180 degrees keeps the 3 x 2 size and reverses the pixel order.
		assertTrue(BitmapUtils.rotatePixelsToBitmap(upsideDown, buffer, 12, 3, 2, 180));
		assertArrayEquals(new int[] {rgba(6), rgba(5), rgba(4), rgba(3), rgba(2), rgba(1)}, read(upsideDown));

		assertFalse(BitmapUtils.rotatePixelsToBitmap(turned, buffer, 12, 3, 2, 45));
		assertFalse(BitmapUtils.rotatePixelsToBitmap(upsideDown, buffer, 12, 3, 2, 270));
	}

	@Test
	public void createBitmapReusesRecyclesAndRoundsUp() {
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// A bitmap that already has the asked size comes back as the same instance, whether the
		// size is given as numbers or as a bitmap.
		assertSame(bitmap, BitmapUtils.createBitmap(bitmap, 100, 50));
		assertSame(bitmap, BitmapUtils.createBitmap(bitmap, bitmap));

		// Scale 1.5 turns 100 x 50 into 150 x 75; because the size differs, the old bitmap is
		// recycled and a new one is returned.
		Bitmap scaled = BitmapUtils.createBitmap(bitmap, bitmap, 1.5f);
		assertNotSame(bitmap, scaled);
		assertTrue(bitmap.isRecycled());
		// 150 x 75 rounded up to a multiple of 4
		assertEquals(152, scaled.getWidth());
		assertEquals(76, scaled.getHeight());
		// A multiple of 32 with scale 1 rounds the 152-pixel width up to 160; with no bitmap to
		// reuse, null is passed.
		assertEquals(160, BitmapUtils.createBitmap(null, scaled, 1f, 32).getWidth());
	}
}
