package jp.co.telvezo.stubs;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.telvezo.graphics.hardware.GraphicBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's native graphic buffer behind GraphicBuffer's native methods: a plain
 * direct memory buffer of width * 4 bytes a row (the GPU is a stand-in here, so nothing renders
 * into it).
 */
@Implements(GraphicBuffer.class)
public class ShadowGraphicBuffer {
	private static final AtomicLong sNextId = new AtomicLong(1);
	private static final Map<Long, ByteBuffer> sBuffers = new ConcurrentHashMap<>();
	private static final Map<Long, Integer> sStrides = new ConcurrentHashMap<>();

	@Implementation
	protected static long create(int width, int height) {
		long id = sNextId.getAndIncrement();
		sBuffers.put(id, ByteBuffer.allocateDirect(width * height * 4));
		sStrides.put(id, width * 4);
		return id;
	}

	@Implementation
	protected static void destroy(long objectId) {
		sBuffers.remove(objectId);
		sStrides.remove(objectId);
	}

	@Implementation
	protected static int getStride(long objectId) {
		return sStrides.get(objectId);
	}

	@Implementation
	protected static ByteBuffer lock(long objectId) {
		return sBuffers.get(objectId);
	}

	@Implementation
	protected static void unlock(long objectId) {
	}
}
