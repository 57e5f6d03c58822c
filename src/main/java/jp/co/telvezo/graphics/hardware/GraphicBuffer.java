package jp.co.telvezo.graphics.hardware;

import java.nio.ByteBuffer;

/**
 * GL から描画でき, CPU から読める RGBA のグラフィックバッファ (ネイティブ)
 */
public class GraphicBuffer {

	private final int mWidth;
	private final int mHeight;
	private long mObjectId;

	/**
	 * Private: instances come only from createForReadFromTextureRGBA, so mObjectId stays nonzero
	 * until release().
	 */
	private GraphicBuffer(long objectId, int width, int height) {
		mObjectId = objectId;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * テクスチャとして描画し CPU で読むための RGBA バッファを生成する
	 */
	public static GraphicBuffer createForReadFromTextureRGBA(int width, int height) {
		long objectId = create(width, height);
		if (objectId == 0) {
			throw new RuntimeException("GraphicBuffer create() failed.");
		}
		return new GraphicBuffer(objectId, width, height);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	long getObjectId() {
		return mObjectId;
	}

	/**
	 * @return 1 行のバイト数
	 */
	int getStride() {
		// Bytes per row as reported by the buffer, which may be more than width * 4.
		return getStride(mObjectId);
	}

	/**
	 * CPU から読むためにロックし, 画素の Direct buffer を返す
	 */
	ByteBuffer lock() {
		// Every lock() must be paired with unlock(), as copyInto does in a finally block.
		return lock(mObjectId);
	}

	void unlock() {
		unlock(mObjectId);
	}

	void release() {
		// A second call does nothing once mObjectId is 0.
		if (mObjectId != 0) {
			destroy(mObjectId);
			mObjectId = 0;
		}
	}

	// JNI access. The JNI returns 0 or null to indicate failure.
	private static native long create(int width, int height);

	private static native void destroy(long objectId);

	private static native int getStride(long objectId);

	private static native ByteBuffer lock(long objectId);

	private static native void unlock(long objectId);
}
