/*
 * Plain JUnit checks of the GPU geometry helpers. They cover the fill scale that keeps the aspect
 * ratio while covering the output, the texture coordinates each rotation and mirror mode yields,
 * how display angles map onto those modes, and the quad vertices scaled by a zoom.
 */
package jp.co.telvezo.graphics.gpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.nio.FloatBuffer;

import org.junit.Test;

public class GpuGeometryTest {

	private static float[] read(FloatBuffer buffer) {
		float[] values = new float[buffer.remaining()];
		buffer.get(values);
		return values;
	}

	private static void assertScale(float x, float y, PointF scale) {
		assertEquals(x, scale.x, 1e-6f);
		assertEquals(y, scale.y, 1e-6f);
	}

	@Test
	public void fillScaleCropsTheOverflowingSide() {
		// When the two sizes differ in aspect, the side that would overflow gets the ratio (200 /
		// 100 = 2) and the other side stays 1; sizes of equal aspect (200 x 100 against 400 x 200)
		// give 1, 1.
		assertScale(2f, 1f, GpuFillMode.PreserveAspectRatioAndFill.getScale(100, 100, 200, 100));
		assertScale(1f, 2f, GpuFillMode.PreserveAspectRatioAndFill.getScale(100, 100, 100, 200));
		assertScale(1f, 1f, GpuFillMode.PreserveAspectRatioAndFill.getScale(200, 100, 400, 200));
	}

	@Test
	public void rotationModesTurnAndMirrorTheTextureCoordinates() {
		// corners in the vertices' order: bottom left, bottom right, top left, top right
		assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 1, 1}, read(GpuUtils.getDefaultImageVertices()), 0f);
		// At 90 degrees, the bottom-left vertex samples texture point (1, 0), the default bottom
		// right, and the other corners shift the same way.
		assertArrayEquals(new float[] {1, 0, 1, 1, 0, 0, 0, 1},
				read(GpuRotationMode.fromDisplayOrientation(90, false).getTextureCoordinatesFloatBuffer()), 0f);
		assertArrayEquals(new float[] {1, 1, 0, 1, 1, 0, 0, 0},
				read(GpuRotationMode.fromDisplayOrientation(180, false).getTextureCoordinatesFloatBuffer()), 0f);
		assertArrayEquals(new float[] {0, 1, 0, 0, 1, 1, 1, 0},
				read(GpuRotationMode.fromDisplayOrientation(270, false).getTextureCoordinatesFloatBuffer()), 0f);
		// Mirroring at 0 degrees replaces each x with 1 - x and keeps y.
		assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 0, 1},
				read(GpuRotationMode.fromDisplayOrientation(0, true).getTextureCoordinatesFloatBuffer()), 0f);
		assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0},
				read(GpuRotationMode.fromDisplayOrientation(90, true).getTextureCoordinatesFloatBuffer()), 0f);

		// Angles outside 0 to 359 are reduced to a quarter turn: -270 gives 90, and 630 less 360
		// gives 270 mirrored.
		assertSame(GpuRotationMode.ROTATION_90, GpuRotationMode.fromDisplayOrientation(-270, false));
		assertSame(GpuRotationMode.ROTATION_270_MIRRORED, GpuRotationMode.fromDisplayOrientation(630, true));
		// Only the 90 and 270 modes, mirrored or not, swap width and height.
		assertTrue(GpuRotationMode.ROTATION_90.needsSwapWidthAndHeight());
		assertTrue(GpuRotationMode.ROTATION_270_MIRRORED.needsSwapWidthAndHeight());
		assertFalse(GpuRotationMode.ROTATION_180.needsSwapWidthAndHeight());
		assertFalse(GpuRotationMode.NORMAL_MIRRORED.needsSwapWidthAndHeight());
	}

	@Test
	public void zoomScalesTheFilledVertices() {
		// Filling 100 x 100 into 200 x 100 scales by (2, 1); zoom 1.5 makes that (3, 1.5), so the
		// corners lie at plus or minus 3 and 1.5.
		assertArrayEquals(new float[] {-3f, -1.5f, 3f, -1.5f, -3f, 1.5f, 3f, 1.5f},
				read(GpuUtils.createVerticesWithPreserveAspectRatioAndFill(100, 100, 200, 100, 1.5f)), 1e-6f);
	}
}
