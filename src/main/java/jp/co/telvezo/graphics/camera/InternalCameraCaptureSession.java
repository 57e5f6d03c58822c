/*
 * Wraps a CameraCaptureSession behind ICameraCaptureSessionBase, forwarding each call and
 * reporting ErrorCode values. The constructors only store the context, callback and optional
 * capture method. init creates the wrapped session from them plus the GPU context, and every other
 * method dereferences it, so init must run first. Apart from open, which turns a bad id or any
 * thrown exception into INVAL, the forwarding methods return OK once the wrapped call returns, and
 * an exception from it propagates. getCaptureMethod, isFaster and getHandler hand back the wrapped
 * session's values directly.
 */
package jp.co.telvezo.graphics.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;

import jp.co.telvezo.graphics.gpu.GpuContext;
import jp.co.telvezo.graphics.gpu.GpuRenderCallback;

/**
 * Adapts a built-in camera {@link CameraCaptureSession} to {@link ICameraCaptureSessionBase}.
 */
public class InternalCameraCaptureSession implements ICameraCaptureSessionBase {
	
	/**
	 * Log tag, the simple class name, used when open logs a failure.
	 */
	private final static String TAG = InternalCameraCaptureSession.class.getSimpleName();
	
	/**
	 * Held only so init can pass it to the CameraCaptureSession it builds.
	 */
	private Context mContext;
	/**
	 * Also passed through to the wrapped session in init; this class never calls it itself.
	 */
	private CameraCaptureSession.Callback mCallback;
	/**
	 * Meaningful only when mIsSetCaptureMethod is true; otherwise it stays 0 and is never read.
	 */
	private int mCaptureMethod;
	
	/**
	 * Chooses which CameraCaptureSession constructor init uses, and is fixed by whichever
	 * constructor built this object.
	 */
	private boolean mIsSetCaptureMethod;
	
	/**
	 * Null until init runs; each init call replaces it with a fresh instance.
	 */
	private CameraCaptureSession mCameraCaptureSession;
	
	/**
	 * Leaves the capture method unset, so init uses the CameraCaptureSession constructor without
	 * one.
	 */
	public InternalCameraCaptureSession(final Context context, final CameraCaptureSession.Callback callback) {
		mContext = context;
		mCallback = callback;
		mIsSetCaptureMethod = false;
	}
	
	/**
	 * Stores captureMethod for init, which passes it to the four-argument CameraCaptureSession
	 * constructor.
	 */
	public InternalCameraCaptureSession(final Context context, final CameraCaptureSession.Callback callback, final int captureMethod) {
		mContext = context;
		mCallback = callback;
		mIsSetCaptureMethod = true;
		mCaptureMethod = captureMethod;
	}
	
	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#quit()
	 */
	@Override
	public int quit() {
		mCameraCaptureSession.quit();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#open(java.lang.String)
	 */
	@Override
	public int open(String cameraId) {
		try {
			// cameraId must be a decimal integer string. "1" opens camera 1, while "front" makes
			// parseInt throw NumberFormatException, which the catch below turns into INVAL.
			int camId = Integer.parseInt(cameraId);
			mCameraCaptureSession.open(camId);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return ErrorCode.INVAL;
		}
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#release()
	 */
	@Override
	public int release() {
		mCameraCaptureSession.release();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#startPreview(int, int, float)
	 */
	@Override
	public int startPreview(int width, int height, float scale) {
		// Arguments pass through unchanged; width and height are the interface's defaultWidth and
		// defaultHeight.
		mCameraCaptureSession.startPreview(width, height, scale);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#stopPreview()
	 */
	@Override
	public int stopPreview() {
		mCameraCaptureSession.stopPreview();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#resumePreview()
	 */
	@Override
	public int resumePreview() {
		mCameraCaptureSession.resumePreview();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#pausePreview()
	 */
	@Override
	public int pausePreview() {
		mCameraCaptureSession.pausePreview();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setZoom(int)
	 */
	@Override
	public int setZoom(int percentage) {
		mCameraCaptureSession.setZoom(percentage);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#takePicture()
	 */
	@Override
	public int takePicture() {
		mCameraCaptureSession.takePicture();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#takePicture(boolean)
	 */
	@Override
	public int takePicture(boolean autoFocus) {
		// autoFocus goes to the wrapped overload; the no-argument takePicture above calls the
		// wrapped no-argument form rather than choosing a flag here.
		mCameraCaptureSession.takePicture(autoFocus);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setDisplayOrientation(int)
	 */
	@Override
	public int setDisplayOrientation(int degrees) {
		mCameraCaptureSession.setDisplayOrientation(degrees);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#requestRender()
	 */
	@Override
	public int requestRender() {
		mCameraCaptureSession.requestRender();
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setRenderCallback(jp.co.telvezo.graphics.gpu.GpuRenderCallback)
	 */
	@Override
	public int setRenderCallback(GpuRenderCallback renderCallback) {
		mCameraCaptureSession.setRenderCallback(renderCallback);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setCameraStatusCallback(jp.co.telvezo.graphics.camera.ICameraStatusCallback)
	 */
	@Override
	public int setCameraStatusCallback(final ICameraStatusCallback cameraStatusCallback) {
		// Adapts the public ICameraStatusCallback to the wrapped session's nested callback type,
		// forwarding the result int unchanged. The argument is only dereferenced when a status
		// actually arrives, not at registration.
		CameraCaptureSession.CameraStatusCallback callback = new CameraCaptureSession.CameraStatusCallback() {
			@Override
			public void onCameraStatus(int result) {
				cameraStatusCallback.onCameraStatus(result);
			}
		};
		// Every call installs a new adapter on the wrapped session, which decides how it replaces
		// any earlier one.
		mCameraCaptureSession.setCameraStatusCallback(callback);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setRenderingTarget(android.graphics.SurfaceTexture, int, int)
	 */
	@Override
	public int setRenderingTarget(SurfaceTexture surface, int width, int height) {
		mCameraCaptureSession.setRenderingTarget(surface, width, height);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#getCaptureMethod()
	 */
	@Override
	public int getCaptureMethod() {
		// Not an ErrorCode: the wrapped session's capture method value is returned as-is.
		return mCameraCaptureSession.getCaptureMethod();
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#isFaster()
	 */
	@Override
	public boolean isFaster() {
		// Returns the wrapped session's answer with no status code.
		return mCameraCaptureSession.isFaster();
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setShutterSoundEnabled(boolean)
	 */
	@Override
	public int setShutterSoundEnabled(boolean enabled) {
		mCameraCaptureSession.setShutterSoundEnabled(enabled);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#getHandler()
	 */
	@Override
	public Handler getHandler() {
		// Returns the wrapped session's Handler directly, without an ErrorCode.
		return mCameraCaptureSession.getHandler();
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#runOnGLThread(java.lang.Runnable)
	 */
	@Override
	public int runOnGLThread(Runnable script) {
		// Returns OK once the wrapped runOnGLThread returns; whether script has already run by
		// then is up to the wrapped session.
		mCameraCaptureSession.runOnGLThread(script);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#setTorch(boolean)
	 */
	@Override
	public int setTorch(boolean enable) {
		mCameraCaptureSession.setTorch(enable);
		
		return ErrorCode.OK;
	}

	/**
	 * @see jp.co.telvezo.graphics.camera.ICameraCaptureSessionBase#init(jp.co.telvezo.graphics.camera.IUsbDeviceConnectionListener, jp.co.telvezo.graphics.gpu.GpuContext)
	 */
	@Override
	public int init(IUsbDeviceConnectionListener connectionListener, GpuContext gpuContext) {
		// Matches the constructor used for this object: the four-argument form carries the capture
		// method stored at construction.
		if (mIsSetCaptureMethod) {
			mCameraCaptureSession = new CameraCaptureSession(mContext, mCallback, mCaptureMethod, gpuContext);
		} else {
			// Without a stored capture method, the three-argument constructor leaves that choice
			// to CameraCaptureSession.
			mCameraCaptureSession = new CameraCaptureSession(mContext, mCallback, gpuContext);
		}
		
		return ErrorCode.OK;
	}
}
