package jp.co.telvezo.graphics.hardware;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import jp.co.telvezo.graphics.BitmapUtils;

/**
 * GraphicBuffer を GL テクスチャに結び付けた EGLImage (ネイティブ)
 *
 * テクスチャに描画した内容がバッファに入り, copyInto で Bitmap に読み出せる。
 */
public class EGLImage {

	private final GraphicBuffer mBuffer;
	private long mObjectId;

	/**
	 * @param buffer 結び付けるバッファ. close() で解放される
	 * @param textureName バッファを結び付ける GL_TEXTURE_2D のテクスチャ名
	 */
	public EGLImage(GraphicBuffer buffer, int textureName) {
		// On failure the buffer is not kept, so the caller still owns it and must release it.
		long objectId = create(buffer.getObjectId(), textureName);
		if (objectId == 0) {
			throw new RuntimeException("EGLImage create() failed.");
		}
		mBuffer = buffer;
		mObjectId = objectId;
	}

	/**
	 * バッファの画素を Bitmap にコピーする
	 *
	 * @param bitmap 再利用する Bitmap (サイズが違えば recycle され新しく作られる)
	 * @param flip 上下反転するかどうか
	 * @return コピー先の Bitmap
	 */
	public Bitmap copyInto(Bitmap bitmap, boolean flip) {
		// The size comes from the buffer, not from the bitmap passed in.
		Bitmap dst = BitmapUtils.createBitmap(bitmap, mBuffer.getWidth(), mBuffer.getHeight());
		ByteBuffer pixels = mBuffer.lock();
		try {
			// The stride is bytes per row and may exceed width * 4.
			BitmapUtils.copyPixelsToBitmap(dst, pixels, mBuffer.getStride(), flip, BitmapUtils.GL_RGBA);
		} finally {
			// Unlocked even if the copy throws.
			mBuffer.unlock();
		}
		return dst;
	}

	public void close() {
		if (mObjectId != 0) {
			// The buffer is released only once, together with the image.
			destroy(mObjectId);
			mObjectId = 0;
			mBuffer.release();
		}
	}

	// JNI access. The JNI returns 0 to indicate failure.
	private static native long create(long graphicBufferId, int textureName);

	private static native void destroy(long objectId);
}
