package jp.co.telvezo.stubs;

import java.util.concurrent.atomic.AtomicLong;

import jp.co.telvezo.graphics.hardware.EGLImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for eglCreateImageKHR behind EGLImage's native methods: the GPU is a stand-in here, so
 * binding the buffer to the texture does nothing but hand out a non-zero handle.
 */
@Implements(EGLImage.class)
public class ShadowEGLImage {
	private static final AtomicLong sNextId = new AtomicLong(1);

	@Implementation
	protected static long create(long graphicBufferId, int textureName) {
		return sNextId.getAndIncrement();
	}

	@Implementation
	protected static void destroy(long objectId) {
	}
}
