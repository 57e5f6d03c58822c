/*
 * Operations on a single camera session, covering opening, preview control, zoom, capture, torch,
 * rendering targets and callbacks. Most methods return an int status. The implementation shown in
 * InternalCameraCaptureSession returns ErrorCode values and builds its underlying session in init,
 * so init has to come before any other call there.
 */
package jp.co.telvezo.graphics.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import jp.co.telvezo.graphics.gpu.GpuContext;
import jp.co.telvezo.graphics.gpu.GpuRenderCallback;

public interface ICameraCaptureSessionBase {
	
	int quit();

	int open(String cameraId);

	int release();

	int startPreview(int defaultWidth, int defaultHeight,
			float scale);

	int stopPreview();

	int resumePreview();

	int pausePreview();

	int setZoom(int percentage);

	int takePicture();

	int takePicture(boolean autoFocus);

	int setDisplayOrientation(int degrees);

	int requestRender();

	int setRenderCallback(GpuRenderCallback renderCallback);

	int setCameraStatusCallback(ICameraStatusCallback cameraStatusCallback);

	int setRenderingTarget(SurfaceTexture surface, int width, int height);

	int getCaptureMethod();

	boolean isFaster();

	int setShutterSoundEnabled(boolean enabled);

	Handler getHandler();

	int runOnGLThread(Runnable script);

	int setTorch(boolean enable);

	int init(IUsbDeviceConnectionListener connectionListener, GpuContext gpuContext);
}
