/*
 * Multi-camera counterpart of ICameraCaptureSessionBase. Each per-session operation takes a
 * cameraUuid string that selects the camera it applies to. Beside these are lookups that list
 * camera capabilities, report which kinds of camera exist and return the first back, front or
 * external camera's UUID. destroy and clearRenderingTarget act without naming any camera.
 */
package jp.co.telvezo.graphics.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.io.File;
import java.util.List;

import jp.co.telvezo.graphics.gpu.GpuRenderCallback;

public interface ICameraCaptureSessionManager {
	
	int destroy();

	List<CameraCapability> getCameraCapabilityList();

	String findFirstBackCameraUuid();

	String findFirstFrontCameraUuid();

	String findFirstExternalCameraUuid();

	boolean hasCamera();

	boolean hasBackCamera();

	boolean hasFrontCamera();

	boolean hasExternalCamera();

	boolean saveJpegPicture(File filePath, int rotate90NTimes, byte[] compressedData);

	int quit(String cameraUuid);

	int open(String cameraUuid);
	
	int release(String cameraUuid);
	
	int startPreview(String cameraUuid, int desiredWidth, int desiredHeight, float scale);
	
	int stopPreview(String cameraUuid);
	
	int resumePreview(String cameraUuid);
	
	int pausePreview(String cameraUuid);
	
	int setZoom(String cameraUuid, int percentage);

	int takePicture(String cameraUuid);

	int takePicture(String cameraUuid, boolean autoFocus);

	int setDisplayOrientation(String cameraUuid, int degrees);
	
	int requestRender(String cameraUuid);

	int setRenderingTarget(String cameraUuid, SurfaceTexture surface, int width, int height);

	/**
	 * The only rendering call without a cameraUuid, so it is not tied to one camera's session the
	 * way setRenderingTarget is.
	 */
	int clearRenderingTarget();

	int setRenderCallback(String cameraUuid, GpuRenderCallback renderCallback);

	int setCameraStatusCallback(String cameraUuid, ICameraStatusCallback cameraStatusCallback);

	int getCaptureMethod(String cameraUuid);
	
	boolean isFaster(String cameraUuid);

	int setShutterSoundEnabled(String cameraUuid, boolean enabled);

	Handler getHandler(String cameraUuid);

	int runOnGLThread(String cameraUuid, Runnable script);

	int setTorch(String cameraUuid, boolean enable);
}
