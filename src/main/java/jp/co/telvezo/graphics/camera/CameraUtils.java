/*
 * Static helpers for the deprecated android.hardware.Camera API. They look up a camera's
 * CameraInfo, derive the preview rotation for the current display rotation, switch the torch and
 * check flash and focus modes, and save a captured JPEG rotated in 90-degree steps. The light
 * methods read the camera's Parameters, change one value and write them back, so they need an
 * opened Camera.
 */
package jp.co.telvezo.graphics.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * カメラのヘルパー
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

	public static Camera.CameraInfo getInfo(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info;
	}

	/**
	 * 画面の現在の回転に対してプレビューを回す角度 (フロントカメラは左右反転を考慮)
	 */
	public static int getDisplayOrientation(int cameraId, WindowManager wm) {
		// getRotation() returns one of Surface.ROTATION_0..ROTATION_270, which are 0..3, so
		// multiplying by 90 gives degrees.
		int degrees = wm.getDefaultDisplay().getRotation() * 90;
		Camera.CameraInfo info = getInfo(cameraId);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front image is mirrored, so the sum is negated. For example, orientation 270 at
			// display 0 gives 270 % 360 = 270, then (360 - 270) % 360 = 90. The outer % 360 turns
			// a sum of 0 into 0 rather than 360.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera example: orientation 90 with the display at 90 gives (90 - 90 + 360) % 360 =
		// 0. Adding 360 keeps the value non-negative.
		return (info.orientation - degrees + 360) % 360;
	}

	public static boolean isFrontFacingCamera(int cameraId) {
		return getInfo(cameraId).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public static boolean hasTorch(Camera camera) {
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		// getSupportedFlashModes() returns null on a camera without flash, hence the null check.
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void turnOnLight(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
	}

	public static void turnOffLight(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
	}

	public static boolean hasAutoFocus(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * JPEG 画像を時計回りに rotate90NTimes 回 90 度回して保存する
	 *
	 * @return 画像でないか書き込めない場合は false
	 */
	public static boolean saveJpegPicture(File file, int rotate90NTimes, byte[] jpeg) {
		// The bytes are decoded before the file is opened, so data that is not an image leaves the
		// file untouched.
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (picture == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A multiple of four, including 0 and -4, needs no rotation, so the original JPEG
			// bytes are written without re-encoding.
			if (rotate90NTimes % 4 == 0) {
				out.write(jpeg);
				return true;
			}
			Matrix matrix = new Matrix();
			// For example, n = 1 gives 90 degrees and n = 3 gives 270. A negative n such as -1
			// gives -90, because Java's % keeps the sign and the check above does not match.
			matrix.postRotate(90 * rotate90NTimes);
			Bitmap rotated = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
			return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			// Recycling happens after compress has produced the return value, on the success path
			// and on the failure paths alike.
			picture.recycle();
		}
	}
}
