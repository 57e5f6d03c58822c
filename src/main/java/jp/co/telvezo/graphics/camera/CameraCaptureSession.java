/*
 * Runs a legacy android.hardware.Camera on its own Looper thread, which owns an EGL context. Each
 * preview frame goes from an external OES texture into a full-size back framebuffer, can be shown
 * on a caller-supplied SurfaceTexture, and is copied into a smaller ARGB Bitmap that is handed to
 * a Callback. The public methods only post messages to CameraHandler, which calls the matching
 * CameraThread method, so camera and GL objects are created, used and released on that one thread.
 * The capture method is fixed at construction and decides how draw() reads pixels back:
 * glReadPixels, an EGLImage over a GraphicBuffer, or an ImageReader surface. The expected order is
 * open, startPreview, then pause/resume/stop or takePicture, release, and finally quit, which ends
 * the loop and frees the GL context.
 */
package jp.co.telvezo.graphics.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.telvezo.graphics.BitmapUtils;
import jp.co.telvezo.graphics.gpu.GpuContext;
import jp.co.telvezo.graphics.gpu.GpuFillMode;
import jp.co.telvezo.graphics.gpu.GpuFramebuffer;
import jp.co.telvezo.graphics.gpu.GpuOesTexture;
import jp.co.telvezo.graphics.gpu.GpuOffscreenSurface;
import jp.co.telvezo.graphics.gpu.GpuRenderCallback;
import jp.co.telvezo.graphics.gpu.GpuRotationMode;
import jp.co.telvezo.graphics.gpu.GpuSimpleProgram;
import jp.co.telvezo.graphics.gpu.GpuUtils;
import jp.co.telvezo.graphics.gpu.GpuWindowSurface;
import jp.co.telvezo.graphics.hardware.EGLImage;
import jp.co.telvezo.graphics.hardware.GraphicBuffer;

/**
 * カメラ映像のキャプチャを管理するクラス
 *
 */
@SuppressWarnings("deprecation")
public class CameraCaptureSession {
	/**
	 * Read on the caller's thread when takePicture is called and copied into the message, so
	 * changing it affects only pictures requested afterwards.
	 */
	private boolean mShutterSoundEnabled = true;
	
	private static final String TAG = CameraCaptureSession.class.getSimpleName();
	/**
	 * CAPTURE_METHOD_NONE is negative, so a constructor given it, or choosing it below API 14,
	 * throws before any thread starts.
	 */
	public static final int CAPTURE_METHOD_NONE = -1;
	public static final int CAPTURE_METHOD_GL_READ_PIXELS = 0;
	public static final int CAPTURE_METHOD_EGL_IMAGE = 1;
	public static final int CAPTURE_METHOD_IMAGE_READER = 2;
	
	/** プレビュー状態 */
	public static final int CAMERA_STATUS_QUIT = -1;
	/**
	 * Status codes passed to CameraStatusCallback. OPEN is sent only after a successful open.
	 * RELEASE, STOP_PREVIEW, RESUME_PREVIEW and PAUSE_PREVIEW are sent even when there was no
	 * camera or preview to act on. TAKE_PICTURE is sent as soon as the request is issued, before
	 * any JPEG arrives.
	 */
	public static final int CAMERA_STATUS_OPEN = 0;
	public static final int CAMERA_STATUS_RELEASE = 1;
	public static final int CAMERA_STATUS_START_PREVIEW = 2;
	public static final int CAMERA_STATUS_STOP_PREVIEW = 3;
	public static final int CAMERA_STATUS_RESUME_PREVIEW = 4;
	public static final int CAMERA_STATUS_PAUSE_PREVIEW = 5;
	public static final int CAMERA_STATUS_TAKE_PICTURE = 6;
	
	
	/**
	 * Chooses by API level and device identity. Below API 14 it returns NONE. A first list of
	 * model/manufacturer pairs gets EGL_IMAGE on any release. Other devices on API 19 or later get
	 * IMAGE_READER. A second list, reached only on older releases, gets EGL_IMAGE, and everything
	 * else falls back to GL_READ_PIXELS. Moving an entry across the SDK_INT >= 19 test changes
	 * which method it gets on 4.4 and later.
	 */
	private static int chooseCaptureMethod() {
		if (Build.VERSION.SDK_INT < 14) {
			// API 14 未満ではキャプチャ方式なし
			return CAPTURE_METHOD_NONE;
		}
		
		// 機種ごとにキャプチャ方式を選択する
		
		if ("HB-2000".equals(Build.MODEL) == true && "humaxdigital".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("Nexus 4".equals(Build.MODEL) == true &&
			"LGE".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("Nexus 5".equals(Build.MODEL) == true &&
				"LGE".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("AOSP on HammerHead".equals(Build.MODEL) == true &&
			"LGE".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-02E".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-03F".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-04F".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-01G".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-04G".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("P01MA".equals(Build.MODEL) == true &&
			"asus".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("EMBT3C".equals(Build.MODEL) == true &&
			"EPSON".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			// ImageReader が使える Android 4.4 以上では ImageReader を使う
			return CAPTURE_METHOD_IMAGE_READER;
		}
		// Pairs from here on are reached only below API 19, so on newer releases these devices use
		// ImageReader.
		if ("SC-03D".equals(Build.MODEL) == true &&
			"samsung".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SC-06D".equals(Build.MODEL) == true &&
			"samsung".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SC-03E".equals(Build.MODEL) == true &&
			"samsung".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SCL21".equals(Build.MODEL) == true &&
			"samsung".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SC-04E".equals(Build.MODEL) == true &&
			"samsung".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-02D".equals(Build.MODEL) == true &&
			"Sony Ericsson".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-03D".equals(Build.MODEL) == true &&
			"Sony Ericsson".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-04D".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-05D".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-01E".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-02E".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-04E".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-01F".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SO-02F".equals(Build.MODEL) == true &&
			"Sony".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-01E".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-02E".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-04E".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-07D".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-09D".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-10D".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-06E".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-01F".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-07E".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		if ("SH-02F".equals(Build.MODEL) == true &&
			"SHARP".equals(Build.MANUFACTURER) == true) {
			return CAPTURE_METHOD_EGL_IMAGE;
		}
		
		// 上記以外は glReadPixels で取得する
		return CAPTURE_METHOD_GL_READ_PIXELS;
	}
	
	
	/**
	 * Set by the constructor and cleared by quit(); open, release and the preview, zoom and
	 * orientation methods check it and do nothing once quit has run.
	 */
	private CameraThread mThread;
	
	/**
	 * コンストラクタ
	 */
	public CameraCaptureSession(Context context, Callback callback, int captureMethod, GpuContext gpuContext) {
		// A negative value means no usable capture method, so this is rejected before any thread
		// or GL resource exists.
		if (captureMethod < 0) {
			throw new RuntimeException("Invalid captureMethod");
		}
		// The thread builds its GL context and handler in run(). waitUntilReady blocks until both
		// exist, so getHandler() returns a handler once the constructor has returned.
		mThread = new CameraThread(context, callback, captureMethod, gpuContext);
		mThread.setName(TAG);
		mThread.start();
		mThread.waitUntilReady();
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param callback
	 * @param captureMethod
	 */
	public CameraCaptureSession(Context context, Callback callback, int captureMethod) {
		// A null GpuContext makes run() create its own context.
		this(context, callback, captureMethod, null);
	}
	
	/**
	 * コンストラクタ
	 */
	public CameraCaptureSession(Context context, Callback callback) {
		// Lets chooseCaptureMethod pick from the device, which throws here on releases below API
		// 14.
		this(context, callback, chooseCaptureMethod(), null);
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param callback
	 * @param gpuContext
	 */
	public CameraCaptureSession(Context context, Callback callback, GpuContext gpuContext) {
		this(context, callback, chooseCaptureMethod(), gpuContext);
	}
	
	/**
	 * カメラキャプチャ方法を取得する。
	 * @return CAPTURE_METHOD_NONE/CAPTURE_METHOD_GL_READ_PIXELS/CAPTURE_METHOD_EGL_IMAGE/CAPTURE_METHOD_IMAGE_READER のいづれか
	 */
	public int getCaptureMethod() {
		// Fixed at construction, so this can be read from any thread without posting a message.
		return mThread.getCaptureMethod();
	}
	
	/**
	 * カメラキャプチャが速いかどうかを判定する。
	 * @return true/false
	 */
	public boolean isFaster() {
		// Only the EGLImage and ImageReader methods count as fast; glReadPixels, the remaining
		// valid value, returns false.
		switch (getCaptureMethod()) {
		case CAPTURE_METHOD_EGL_IMAGE:
		case CAPTURE_METHOD_IMAGE_READER:
			return true;
		}
		return false;
	}
	
	/**
	 * カメラからのシャッター音を使うかどうかの設定。
	 */
	public void setShutterSoundEnabled(boolean enabled) {
		mShutterSoundEnabled = enabled;
	}
	
	/**
	 * カメラスレッドのハンドラ
	 */
	public Handler getHandler() {
		return mThread.getHandler();
	}
	
	/**
	 * カメラスレッドで Runnable を実行する。
	 */
	public void runOnGLThread(Runnable action) {
		// The action is queued behind every message already posted, so it runs only after earlier
		// open, preview or target requests have been handled.
		getHandler().post(action);
	}
	
	/**
	 * カメラスレッドを終了する。
	 */
	public void quit() {
		// A second call finds mThread null and returns at once.
		if (mThread == null) return;
		// MSG_QUIT makes the thread stop its Looper. After the loop, run() stops the render
		// callback, releases the camera and GL objects and then the context, and join waits for
		// all of that.
		mThread.getHandler().sendQuit();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			// If interrupted, the join is abandoned and mThread is still cleared below, so the
			// thread's cleanup may still be running when this returns.
			e.printStackTrace();
		}
		mThread = null;
	}
	
	/**
	 * カメラの起動
	 */
	public void open(int cameraId) {
		if (mThread == null) return;
		// Success or failure is reported later on the camera thread, through CameraStatusCallback
		// OPEN or Callback.onCameraOpenFailed.
		mThread.getHandler().sendOpen(cameraId);
	}

	/**
	 * カメラの終了
	 */
	public void release() {
		if (mThread == null) return;
		mThread.getHandler().sendRelease();
	}
	
	/**
	 * プレビューを開始する。
	 * @param width
	 * @param height
	 * @param scale キャプチャ画像の縮尺
	 */
	public void startPreview(int width, int height, float scale) {
		if (mThread == null) return;
		// width and height size the back framebuffer; scale sizes the Bitmap delivered to
		// onCameraPreviewFrame.
		mThread.getHandler().sendStartPreview(width, height, scale);
	}
	
	/**
	 * プレビューを終了する。
	 */
	public void stopPreview() {
		if (mThread == null) return;
		mThread.getHandler().sendStopPreview();
	}
	
	/**
	 * プレビューを再開する。
	 */
	public void resumePreview() {
		if (mThread == null) return;
		mThread.getHandler().sendResumePreview();
	}
	
	/**
	 * プレビューを一時停止する。
	 */
	public void pausePreview() {
		if (mThread == null) return;
		mThread.getHandler().sendPausePreview();
	}
	
	/**
	 * 画面の角度が回転する場合に、カメラデバイスに向きを設定する。
	 * 
	 * Camera.setDisplayOrientation() の代替手段になる。
	 */
	public void setDisplayOrientation(int orientation) {
		if (mThread == null) return;
		// On the camera thread, values that are not multiples of 90 fall back to the orientation
		// computed when the preview started.
		mThread.getHandler().sendSetDisplayOrientation(orientation);
	}
	
	/**
	 * 画像のズームをパーセントで設定する。
	 * 
	 * <pre>
	 * 注意）
	 * これは、Camera から受け取った画像をズームしているだけで
	 * カメラからのイメージではありません。
	 * </pre>
	 * 
	 * @param percentage
	 */
	public void setZoom(int percentage) {
		if (mThread == null) return;
		// Stored as a percent and applied as mSizePercent / 100f on the next draw; for example 150
		// draws the camera texture at 1.5 times its fitted size.
		mThread.getHandler().sendSetZoom(percentage);
	}
	
	/**
	 * ライトをON/OFFする。
	 * カメラのヘッドにライトがついている場合のみ有効。
	 * @param on
	 */
	public void setTorch(boolean on) {
		// Has no effect when CameraUtils.hasTorch reports the open camera has no torch.
		mThread.getHandler().sendSetTorch(on);
	}
	
	/**
	 * JPEG 画像を撮影する。
	 * 
	 * 画像は Callback#onCameraJpegPicture で渡される。
	 */
	public void takePicture() {
		takePicture(true);
	}
	
	/**
	 * JPEG 画像を撮影する。
	 * 
	 * 画像は Callback#onCameraJpegPicture で渡される。
	 */
	public void takePicture(boolean autoFocus) {
		// The shutter setting is sampled now, so a later setShutterSoundEnabled does not change a
		// picture already requested.
		mThread.getHandler().sendTakePicture(mShutterSoundEnabled, autoFocus);
	}
	
	/**
	 * カメラの映像を画面に描画するためのSurfaceTexture設定
	 * @param surface
	 */
	public void setRenderingTarget(SurfaceTexture surface, int width, int height) {
		// A null surface or a non-positive size removes the current rendering target instead of
		// setting one.
		mThread.getHandler().sendSetRenderingTarget(surface, width, height);
	}
	
	/**
	 * カメラの映像を画面にレンダリングするコールバック設定
	 */
	public void setRenderCallback(GpuRenderCallback callback) {
		mThread.getHandler().sendSetRenderCallback(callback);
	}
	
	/**
	 * カメラの状態を通知するコールバック設定
	 */
	public void setCameraStatusCallback(CameraStatusCallback callback) {
		mThread.getHandler().sendSetCameraStatusCallback(callback);
	}
	
	/**
	 * Uptime of the last request actually posted. It starts at 0, so the first call always posts.
	 */
	private long mRequestRenderTime;
	public void requestRender(){
		long t = SystemClock.uptimeMillis();
		// 前回送った描画要求から16ms以上経っている場合のみ描画要求を送る
		if(t - mRequestRenderTime >= 16){
			mRequestRenderTime = t;
			mThread.getHandler().sendRequestRender();
		}
	}
	
	/**
	 * Formats with String.format before logging, so args must match the format's placeholders.
	 */
	private static void LOGD(String format, Object... args) {
		String msg = String.format(format, args);
		Log.d(TAG, msg);
	}
	
	/**
	 * Turns each command into a Message for the camera thread. Booleans travel as 1 or 0 in arg1
	 * and arg2, the preview scale is boxed as a Float in obj, and surfaces and callbacks also ride
	 * in obj. The thread is held weakly, so messages that arrive after it has been collected are
	 * logged and dropped.
	 */
	private static class CameraHandler extends Handler {
		private static final int MSG_QUIT = -1; // スレッド停止
		private static final int MSG_OPEN = 0; // カメラの起動
		private static final int MSG_RELEASE = 1; // カメラの終了
		private static final int MSG_START_PREVIEW = 2; // プレビュー開始
		private static final int MSG_STOP_PREVIEW = 3; // プレビュー終了
		private static final int MSG_RESUME_PREVIEW = 4; // プレビュー再開
		private static final int MSG_PAUSE_PREVIEW = 5; // プレビュー一時停止
		private static final int MSG_SET_ZOOM = 6; // エミュレートズーム設定
		private static final int MSG_SET_TORCH = 7; // ライトON/OFF
		private static final int MSG_TAKE_PICTURE = 8; // 撮影
		private static final int MSG_SET_DISPLAY_ORIENTATION = 9; // 向き変更
		/**
		 * Negative like MSG_QUIT so it cannot collide with the numbered commands from 0 to 13.
		 */
		private static final int MSG_FRAME_AVAILABLE = -2; // フレーム更新
		private static final int MSG_SET_RENDERING_TARGET = 10; // 画面レンダリングのための設定
		private static final int MSG_SET_POST_RENDER_CALLBACK = 11; // レンダリングコールバック設定
		private static final int MSG_REQUEST_RENDER = 12;           // レンダリング要求
		private static final int MSG_SET_CAMERA_STATUS_CALLBACK = 13; // プレビュー状態のコールバック設定
		
		/**
		 * sendSetRenderingTarget holds this lock while posting, and frameAvailable holds it while
		 * latching and drawing a frame, so a caller setting a new target waits until the current
		 * frame has been drawn.
		 */
		private Object renderingTargetLock = new Object();
		
		public Object getRenderingTargetLock() {
			return renderingTargetLock;
		}
		
		private final WeakReference<CameraThread> mThread;

		public CameraHandler(CameraThread thread) {
			mThread = new WeakReference<CameraThread>(thread);
		}
		
		public void sendQuit() {
			sendMessage(obtainMessage(MSG_QUIT));
		}
		
		public void sendOpen(int cameraId) {
			sendMessage(obtainMessage(MSG_OPEN, cameraId, 0));
		}
		
		public void sendRelease() {
			sendMessage(obtainMessage(MSG_RELEASE));
		}
		
		public void sendStartPreview(int width, int height, float scale) {
			sendMessage(obtainMessage(MSG_START_PREVIEW, width, height, Float.valueOf(scale)));
		}
		
		public void sendStopPreview() {
			sendMessage(obtainMessage(MSG_STOP_PREVIEW));
		}
		
		public void sendResumePreview() {
			sendMessage(obtainMessage(MSG_RESUME_PREVIEW));
		}
		
		public void sendPausePreview() {
			sendMessage(obtainMessage(MSG_PAUSE_PREVIEW));
		}
		
		public void sendSetZoom(int percentage) {
			sendMessage(obtainMessage(MSG_SET_ZOOM, percentage, 0));
		}
		
		public void sendSetTorch(boolean on) {
			sendMessage(obtainMessage(MSG_SET_TORCH, on ? 1 : 0, 0));
		}
		
		public void sendTakePicture(boolean shutterSoundEnabled, boolean autoFocus) {
			sendMessage(obtainMessage(MSG_TAKE_PICTURE, shutterSoundEnabled ? 1 : 0, autoFocus ? 1 : 0));
		}
		
		public void sendSetDisplayOrientation(int orientation) {
			sendMessage(obtainMessage(MSG_SET_DISPLAY_ORIENTATION, orientation, 0));
		}
		
		public void sendFrameAvailable() {
			sendMessage(obtainMessage(MSG_FRAME_AVAILABLE));
		}
		
		public void sendSetRenderingTarget(SurfaceTexture surface, int width, int height) {
			synchronized (getRenderingTargetLock()) {
				sendMessage(obtainMessage(MSG_SET_RENDERING_TARGET, width, height, surface));
			}
		}
		
		public void sendSetRenderCallback(GpuRenderCallback callback) {
			sendMessage(obtainMessage(MSG_SET_POST_RENDER_CALLBACK, callback));
		}
		
		public void sendRequestRender() {
			sendMessage(obtainMessage(MSG_REQUEST_RENDER));
		}
		
		public void sendSetCameraStatusCallback(CameraStatusCallback callback) {
			sendMessage(obtainMessage(MSG_SET_CAMERA_STATUS_CALLBACK, callback));
		}
		
		@Override
		public void handleMessage(Message msg) {
			CameraThread thread = mThread.get();
			if (thread == null) {
				LOGD("thread is already null.");
				return;
			}
			int what = msg.what;
			switch (what) {
			case MSG_FRAME_AVAILABLE:
				thread.frameAvailable();
				break;
			case MSG_QUIT:
				thread.quit();
				break;
			case MSG_OPEN:
				thread.openCamera(msg.arg1);
				break;
			case MSG_RELEASE:
				thread.releaseCamera();
				break;
			case MSG_START_PREVIEW:
				// Undoes the Float boxing done in sendStartPreview.
				thread.startPreview(msg.arg1, msg.arg2, (Float) msg.obj);
				break;
			case MSG_STOP_PREVIEW:
				thread.stopPreview();
				break;
			case MSG_RESUME_PREVIEW:
				thread.resumePreview();
				break;
			case MSG_PAUSE_PREVIEW:
				thread.pausePreview();
				break;
			case MSG_SET_ZOOM:
				thread.setZoom(msg.arg1);
				break;
			case MSG_SET_TORCH:
				thread.setTorch(msg.arg1 != 0);
				break;
			case MSG_TAKE_PICTURE:
				thread.takePicture(msg.arg1 != 0, msg.arg2 != 0);
				break;
			case MSG_SET_DISPLAY_ORIENTATION:
				thread.setDisplayOrientation(msg.arg1);
				break;
			case MSG_SET_RENDERING_TARGET:
				thread.setRenderingTarget((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
				break;
				
			case MSG_SET_POST_RENDER_CALLBACK:
				thread.setRenderCallback((GpuRenderCallback)msg.obj);
				break;
				
			case MSG_REQUEST_RENDER:
				thread.draw();
				break;
				
			case MSG_SET_CAMERA_STATUS_CALLBACK:
				thread.setCameraStatusCallback((CameraStatusCallback)msg.obj);
				break;
				
			default:
				LOGD("Unknown message (%d)", what);
				break;
			}
		}
	}
	
	/**
	 * カメラ関係を操作するスレッド。ほとんどの処理はこのスレッド上で行う。
	 */
	@SuppressLint("NewApi")
	private static class CameraThread extends Thread {
		/**
		 * Guards mReady for the start-up handshake between the constructor's waitUntilReady and
		 * run().
		 */
		private final Object mStartLock = new Object();
		private final Callback mCallback;
		private final int mCaptureMethod;
		private final WindowManager mWM;

		private boolean mReady = false;
		private CameraHandler mHandler;
		private GpuContext mGpuContext;
		
		private int mCameraId;
		private Camera mCamera;
		private int mCameraPreviewWidth;
		private int mCameraPreviewHeight;
		/**
		 * A value of 100 means no zoom; it is divided by 100 when drawing.
		 */
		private int mSizePercent = 100;
		/**
		 * Render target at the full size passed to startPreview. The on-screen pass and every
		 * capture path sample its texture.
		 */
		private GpuFramebuffer mBackFramebuffer;
		private GpuSimpleProgram mProgram;
		/**
		 * Capture-size Bitmap, sized from the scaled and rounded preview size. The glReadPixels
		 * and ImageReader paths fill this same object for every frame they deliver.
		 */
		private Bitmap mBitmap = null;
		private GpuOffscreenSurface mOffscreenSurface;
		/**
		 * Direct buffer of width * height * 4 bytes that glReadPixels writes into, used only by
		 * the glReadPixels path.
		 */
		private ByteBuffer mBuffer;
		private int mColorFormat;
		private GpuFramebuffer mFramebuffer;
		private EGLImage mImage = null;                         // カメラからの映像が送られてくる場所
		private ImageReader mImageReader;                       // カメラからの映像が送られてくる場所
		private GpuWindowSurface mWindowSurface;                // ウィンドウ
		private GpuOesTexture mTexture;
		private GpuSimpleProgram mTextureProgram;               // テクスチャ描画用プログラム
		private SurfaceTexture mCameraTexture;                  // カメラ映像のテクスチャ読み込み口
		
		/**
		 * Computed from CameraUtils when the preview starts; setDisplayOrientation falls back to
		 * it for invalid angles.
		 */
		private int mDisplayOrientationDefault;                 // 画面の回転
		private int mDisplayOrientation;                        // 画面の回転
		private boolean mIsFrontFacing;                         // フロントカメラかどうか
		
		private Camera.PictureCallback mJpegPictureCallback;    // JPEG画像を返す
		private Camera.AutoFocusCallback mAutoFocusCallback;    // オートフォーカスのコールバック
		
		private int mRenderingWidth;                            // 画面描画の幅
		private int mRenderingHeight;                           // 画面描画の高さ
		private SurfaceTexture mSurfaceTexture;                 // 画面にカメラ画像を描画するためのSurfaceTexture
		private GpuWindowSurface mRenderingSurface;             // 画面のレンダリングサーフェス
		private float[] mRenderingProjectionMatrix = new float[16]; // ディスプレイへのレンダリングのための変換行列
		private GpuRenderCallback mRenderCallback;                  // カメラ映像をレンダリングするためのコールバック
		private CameraStatusCallback mCameraStatusCallback;         // カメラの状態を通知するコールバック
		/**
		 * preStart makes this current so GL calls have a surface before any preview exists.
		 * releaseCamera frees it, and setRenderingTarget recreates it through preStart.
		 */
		private GpuOffscreenSurface mDummySurface;                  // 1x1 のダミーサーフェス

		public CameraThread(Context context, Callback callback, int captureMethod, GpuContext gpuContext) {
			mCallback = callback;
			mCaptureMethod = captureMethod;
			// Kept so startPreviewImpl can ask CameraUtils for the display orientation each time a
			// preview starts.
			mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mGpuContext = gpuContext;
		}

		/**
		 * カメラのキャプチャ方法を取得する。
		 *
		 * @return CAPTURE_METHOD_NONE/CAPTURE_METHOD_GL_READ_PIXELS/CAPTURE_METHOD_EGL_IMAGE/CAPTURE_METHOD_IMAGE_READER から選択して返す。
		 */
		public int getCaptureMethod() {
			return mCaptureMethod;
		}

		/**
		 * glGetIntegerv のヘルパーメソッド
		 */
		private int glGetInteger(int pname) {
			// glGetIntegerv needs an array, so a one-element array is filled and its only entry
			// returned.
			int params[] = new int[1];
			GLES20.glGetIntegerv(pname, params, 0);
			return params[0];
		}

		/**
		 * 1x1 Pbuffer を作ってカレントにする。
		 */
		private void preStart() {
			// Does nothing if the dummy surface already exists, so callers can invoke it freely.
			if (mDummySurface != null) {
				return;
			}
			mDummySurface = new GpuOffscreenSurface(mGpuContext, 1, 1);
			mDummySurface.makeCurrent();
		}

		@Override
		public void run() {
			Looper.prepare();

			int flags = 0;
			// These flags apply only when the caller passed no GpuContext; a shared context is
			// used as given.
			if (Build.VERSION.SDK_INT >= 18) {
				flags = GpuContext.FLAG_RECORDABLE | GpuContext.FLAG_TRY_GLES3;
			}
			if (mGpuContext == null) {
				mGpuContext = new GpuContext(null, flags);
			}

			// Runs before the handler is published, so the first message handled already finds a
			// current context.
			preStart();

			// mHandler is assigned before mReady becomes true under the lock, so the waiting
			// constructor always sees a non-null handler.
			mHandler = new CameraHandler(this);
			synchronized (mStartLock) {
				mReady = true;
				mStartLock.notify();
			}

			LOGD("loop start.");
			Looper.loop();
			LOGD("loop done.");

			// Reached only after quit() has stopped the Looper. Cleanup runs in order: render
			// callback, camera and its GL objects, remaining GL objects, then the context itself.
			if (mRenderCallback != null) {
				mRenderCallback.onRenderStop();
			}
			releaseCamera();
			releaseGl();
			mGpuContext.release();
			mGpuContext = null;

			synchronized (mStartLock) {
				mReady = false;
			}
		}
		
		/**
		 * スレッドの起動完了を待つ。
		 */
		private void waitUntilReady() {
			synchronized (mStartLock) {
				// Waiting loops on mReady to survive spurious wakeups; an interrupt is printed and
				// waiting continues.
				while (mReady == false) {
					try {
						mStartLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * ハンドラの取得
		 */
		private CameraHandler getHandler() {
			return mHandler;
		}
		
		/**
		 * カメラスレッドの終了。
		 */
		private void quit() {
			LOGD("quit");
			// Stopping the Looper discards messages still pending, so commands posted after
			// MSG_QUIT never run.
			Looper looper = Looper.myLooper();
			if (looper != null) {
				looper.quit();
			}
						
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_QUIT);
			}
		}
		
		/**
		 * カメラを開く
		 */
		private void openCamera(int cameraId) {
			// A second open while a camera is held is ignored, and the held camera and its id stay
			// as they are.
			if (mCamera != null) {
				LOGD("camera is already opened.");
				return;
			}
			Camera camera;
			try {
				// An open that throws or returns null leaves all fields untouched and is reported
				// only through onCameraOpenFailed.
				camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mCallback.onCameraOpenFailed(e);
				return;
			}
			if (camera == null) {
				mCallback.onCameraOpenFailed(new RuntimeException("Camera#open() failed."));
				return;
			}
			
			// The Callback edits the parameters before they are applied. The preview size is then
			// read back from those edited parameters and used as the source size in
			// renderToBackFramebuffer.
			Camera.Parameters params = camera.getParameters();
			mCallback.onCameraConfigure(params);
			camera.setParameters(params);
			mCameraId = cameraId;
			mCamera = camera;
			
			Camera.Size previewSize = params.getPreviewSize();
			mCameraPreviewWidth = previewSize.width;
			mCameraPreviewHeight = previewSize.height;
			
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_OPEN);	
			}
		}
		
		/**
		 * カメラを終了
		 */
		private void releaseCamera() {
			// Stops the preview before releasing, and clears the field so later commands see no
			// open camera.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			// A preview still running ends with the camera, so a later open can start one again.
			releaseGl();
			// Besides the GL objects, this frees the on-screen surface and the dummy surface.
			// mSurfaceTexture is kept, so the next startPreview recreates the on-screen surface
			// from it through setRenderingTarget.
			if (mCameraTexture != null) {
				mCameraTexture.release();
				mCameraTexture = null;
			}
			if (mRenderingSurface != null) {
				mRenderingSurface.release();
				mRenderingSurface = null;
			}
			if (mDummySurface != null) {
				mDummySurface.release();
				mDummySurface = null;
			}
			
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_RELEASE);
			}
		}
		
		/**
		 * プレビュー開始されているかどうか
		 */
		private boolean isPreviewStarted() {
			// Each capture path leaves exactly one marker: glReadPixels sets mOffscreenSurface,
			// EGLImage sets mImage, and ImageReader sets mWindowSurface. releaseGl clears all
			// three, which resets this to false.
			return (mOffscreenSurface != null || mImage != null || mWindowSurface != null);
		}
		
		/**
		 * プレビュー処理
		 * 
		 * @param width
		 * @param height
		 * @param scale
		 *            キャプチャ画像の縮尺
		 */
		private void startPreview(int width, int height, float scale) {
			if (mCamera == null) {
				LOGD("camera is not opened.");
				return;
			}
			if (isPreviewStarted()) {
				LOGD("preview is already started.");
				return;
			}
			
			// 画像描画SurfaceTextureが有効な場合は ここで設定
			if (mSurfaceTexture != null) {
				// Rebuilds the on-screen surface from a target remembered across releaseCamera,
				// and recreates the dummy surface through preStart.
				setRenderingTarget(mSurfaceTexture, mRenderingWidth, mRenderingHeight);
			}

			// 一時的な 1x1 サーフェスをカレントにして初期化する
			GpuOffscreenSurface s = new GpuOffscreenSurface(mGpuContext, 1, 1);
			s.makeCurrent();
			startPreviewImpl(width, height, scale);
			s.release();
		}

		private void startPreviewImpl(int width_, int height_, float scale) {
			// The back framebuffer keeps the full requested size; only the capture size is scaled.
			mBackFramebuffer = new GpuFramebuffer(width_, height_);
			mProgram = new GpuSimpleProgram();
			int width = (int) (scale * width_);
			int height = (int) (scale * height_);
			// Clears the two low bits, rounding down to a multiple of 4. For example, width 1279
			// at scale 0.5 gives 639, then 636. A scale that leaves a side below 4 makes it 0,
			// which Bitmap.createBitmap rejects.
			width &= ~3;
			height &= ~3;
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// カメラ映像取り込みテクスチャ・プログラム
			mTexture = new GpuOesTexture();
			mTextureProgram = new GpuSimpleProgram(true);
			mCameraTexture = new SurfaceTexture(mTexture.getName());
			// SurfaceTexture may call this listener on another thread, so it only posts
			// MSG_FRAME_AVAILABLE, and updateTexImage runs later on the camera thread.
			mCameraTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
				@Override
				public void onFrameAvailable(SurfaceTexture surface) {
					mHandler.sendFrameAvailable();
				}
			});

			if (mCaptureMethod == CAPTURE_METHOD_GL_READ_PIXELS) {
				// キャプチャされた画像は glReadPixels で読み取る
				mOffscreenSurface = new GpuOffscreenSurface(mGpuContext, width, height);
				mOffscreenSurface.makeCurrent();

				// Four bytes per pixel fits both read formats chosen below.
				mBuffer = ByteBuffer.allocateDirect(width * height * 4); // 4 = 1(ALPHA) + 1(RED) + 1(GREEN) + 1(BLUE)
				mBuffer.order(ByteOrder.LITTLE_ENDIAN);
				// Queries the implementation's preferred read format; GL_RGBA with
				// GL_UNSIGNED_BYTE is always accepted by GLES 2.0 readback, hence the fallback.
				int format = glGetInteger(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT);
				int type = glGetInteger(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE);
				if (format == BitmapUtils.GL_BGRA && type == GLES20.GL_UNSIGNED_BYTE) {
					// 実装推奨の読み出し形式が GL_BGRA_EXT (0x80E1), GL_UNSIGNED_BYTE の場合はそれを使う
					mColorFormat = BitmapUtils.GL_BGRA;
				} else {
					// 上記以外の際は GL_RGBA で取得する
					mColorFormat = GLES20.GL_RGBA;
				}
			} else if (mCaptureMethod == CAPTURE_METHOD_EGL_IMAGE) {
				// キャプチャされた画像は EGLImage で読み取る
				mFramebuffer = new GpuFramebuffer(width, height);
				// Backs the capture framebuffer's texture with a GraphicBuffer through mImage, so
				// draw() can copy rendered pixels into mBitmap without glReadPixels.
				GraphicBuffer gb = GraphicBuffer.createForReadFromTextureRGBA(width, height);
				mImage = new EGLImage(gb, mFramebuffer.getTextureName());
			} else if (mCaptureMethod == CAPTURE_METHOD_IMAGE_READER) {
				// プレビュー画像は ImageReader で読み取る
				final int MAX_IMAGES = 2;
				// RGBA形式の使用を試みる
				mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
				mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
					@Override
					public void onImageAvailable(ImageReader reader) {
						Image image = null;
						try {
							// Some devices reject RGBA reads here. The handler swaps in a new RGBX
							// reader of the same size, registers this listener again on the camera
							// thread, releases the old window surface and detaches and closes the
							// old reader, so the frame that failed is dropped. Any other failure,
							// or a failure with a reader already in RGBX, is rethrown.
							image = reader.acquireLatestImage();
						} catch (UnsupportedOperationException e) {
							// RGBAが失敗するのでRGBXを選ばせる
							if (mImageReader != null && mImageReader.getImageFormat() == PixelFormat.RGBA_8888) {
								Log.w(TAG, "ImageReader failed to load image for RGBA. Retry load image with RGBX.");
								mImageReader = ImageReader.newInstance(mImageReader.getWidth(), mImageReader.getHeight(), PixelFormat.RGBX_8888, MAX_IMAGES);
								mImageReader.setOnImageAvailableListener(this, mHandler);
								mWindowSurface.release();
								mWindowSurface = new GpuWindowSurface(mGpuContext, mImageReader.getSurface(), false);
								mWindowSurface.makeCurrent();
								reader.setOnImageAvailableListener(null, null);
								reader.close();
								return;
							}
							Log.e(TAG, "ImageReader failed to load image.");
							throw new RuntimeException(e);
						}
						// A null image means no frame was queued, and nothing is delivered.
						if (image != null) {
							try {
								final int w = image.getWidth();
								final int h = image.getHeight();
								
								// 先頭プレーンから RGBA の画素を取得する
								final Image.Plane p = image.getPlanes()[0];
								ByteBuffer buffer = p.getBuffer();
								// The row stride can be wider than w * 4 because of padding, so it
								// is passed on instead of being computed from the width.
								int rowStride = p.getRowStride();

								// Frames whose size differs from mBitmap are skipped, not resized.
								if (mBitmap != null && mBitmap.getWidth() == w && mBitmap.getHeight() == h) {
									BitmapUtils.copyPixelsToBitmap(mBitmap, buffer, rowStride, true, GLES20.GL_RGBA);
									mCallback.onCameraPreviewFrame(mBitmap);
								}
							} finally {
								// Closing in finally returns the image to the reader; with only
								// two slots, a leaked image would soon leave no room for new
								// frames.
								image.close();
							}
						}
					}
				}, mHandler);
				// Wraps the reader's Surface as an EGL window surface. Each swapBuffers in draw()
				// queues a frame to the reader, which fires the listener above on the camera
				// thread.
				mWindowSurface = new GpuWindowSurface(mGpuContext, mImageReader.getSurface(), false);
				mWindowSurface.makeCurrent();
			}
			GLES20.glViewport(0, 0, width_, height_);
			// Orientation and facing are read once per preview start. Later rotation reaches the
			// renderer only through setDisplayOrientation.
			mDisplayOrientationDefault = CameraUtils.getDisplayOrientation(mCameraId, mWM);
			mDisplayOrientation = mDisplayOrientationDefault;
			mIsFrontFacing = CameraUtils.isFrontFacingCamera(mCameraId);
			try {
				// An IOException here becomes a RuntimeException that propagates out of
				// handleMessage on the camera thread.
				mCamera.setPreviewTexture(mCameraTexture);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			mCamera.startPreview();
						
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_START_PREVIEW);
			}
		}

		/**
		 * プレビュー終了
		 */
		private void stopPreview() {
			// Stops the stream only if a preview was built, then frees its GL objects while
			// keeping the camera open; a later startPreview rebuilds them.
			if (isPreviewStarted()) {
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.stopPreview();
			}
			releaseGl();

			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_STOP_PREVIEW);
			}
		}
		
		/**
		 * プレビュー再開
		 */
		private void resumePreview() {
			// Restarts only the camera stream; the GL objects kept by pausePreview are reused as
			// they are.
			if (isPreviewStarted()) {
				mCamera.startPreview();
			}
						
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_RESUME_PREVIEW);
			}
		}

		/**
		 * プレビュー一時停止
		 */
		private void pausePreview() {
			// Unlike stopPreview, this keeps every GL object, so resumePreview can continue
			// without rebuilding.
			if (isPreviewStarted()) {
				mCamera.stopPreview();				
			}			
			
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_PAUSE_PREVIEW);
			}
		}
		
		/**
		 * ズーム設定
		 */
		private void setZoom(int percentage) {
			// Takes effect on the next draw, whether that comes from a new frame or from
			// requestRender.
			mSizePercent = percentage;
		}
		
		/**
		 * トーチON/OFF設定
		 */
		private void setTorch(boolean on) {
			if (CameraUtils.hasTorch(mCamera)) {
				if (on) {
					CameraUtils.turnOnLight(mCamera);
				} else {
					CameraUtils.turnOffLight(mCamera);
				}
			}
		}

		/**
		 * JPEG画像を取得する。
		 */
		private void takePicture(boolean shutterSoundEnabled, boolean autoFocus) {
			// Requires an open camera, since it reads its parameters. Autofocus is used only when
			// both requested and supported.
			boolean hasAutoFocus = CameraUtils.hasAutoFocus(mCamera.getParameters());
			if (autoFocus && hasAutoFocus) {
				takePictureOnFocus(shutterSoundEnabled);
			} else {
				takePictureNow(shutterSoundEnabled);
			}
						
			if(mCameraStatusCallback!=null){
				mCameraStatusCallback.onCameraStatus(CAMERA_STATUS_TAKE_PICTURE);
			}
		}

		/**
		 * 画面の回転結果を設定する
		 * 
		 * Camera#setDisplayOrientation の代替手段として使用
		 * 
		 */
		private void setDisplayOrientation(int orientation) {
			// Any multiple of 90 is accepted, including negative ones: 270 and -90 are kept, while
			// 45 restores the default.
			if (orientation % 90 == 0) {
				mDisplayOrientation = orientation;
			} else {
				mDisplayOrientation = mDisplayOrientationDefault;
			}
		}
		
		/**
		 * 即時に JPEG 画像を取得する。
		 */
		private void takePictureNow(final boolean shutterSoundEnabled) {
			// A non-null callback marks a picture in progress, so overlapping requests are dropped
			// with a warning.
			if (mJpegPictureCallback != null) {
				Log.w(TAG, "already taking picture now.");
				return;
			}
			
			mJpegPictureCallback = new Camera.PictureCallback() {
				// A front camera's angle is mirrored: 90 becomes 270, and 0 gives 360.
				private int getJpegOrientation(int orientation) {
					if (mIsFrontFacing) {
						return 360 - orientation;
					} else {
						return orientation;
					}
				}
				
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						int orientation = getJpegOrientation(mDisplayOrientation);
						mCallback.onCameraJpegPicture(orientation, data);
					} finally {
						// Cleared in finally so an exception from the Callback still allows the
						// next picture.
						mJpegPictureCallback = null;
					}
				}
			};
			
			// The shutter callback is passed only when the sound is enabled. The raw-data callback
			// is always null, and only JPEG data is requested.
			mCamera.takePicture(shutterSoundEnabled ? mShutterCallback : null, null, mJpegPictureCallback);
		}

		/**
		 * フォーカスを合わせたあと JPEG 画像を取得する。
		 */
		private void takePictureOnFocus(final boolean shutterSoundEnabled) {
			// A pending autofocus blocks another autofocus-based capture, in the same way
			// takePictureNow guards its own callback.
			if (mAutoFocusCallback != null) {
				Log.w(TAG, "already taking picture now.");
				return;
			}
			
			mAutoFocusCallback = new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Legacy Camera callbacks run on the Looper of the thread that opened the
					// camera, here the camera thread, so fields can be touched without locks. A
					// failed focus is reported with false and takes no picture.
					try {
						mCallback.onCameraAutoFocus(success);
						if (success) {
							mCamera.autoFocus(null);
							takePictureNow(shutterSoundEnabled);
						}
					} finally {
						mAutoFocusCallback = null;
					}
				}
			};
			mCamera.autoFocus(mAutoFocusCallback);
		}
		
		/**
		 * Camera#takePicture コール時のコールバック
		 */
		private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};

		/**
		 * カメラからプレビュー画像が届いた際の処理
		 */
		private void frameAvailable() {
			// Frames that arrive after stopPreview are ignored. updateTexImage latches the newest
			// camera frame into the OES texture and must run where the context that owns it is
			// current.
			synchronized (mHandler.getRenderingTargetLock()) {
				if (isPreviewStarted()) {
					mCameraTexture.updateTexImage();
					draw();
				}
			}
		}

		/**
		 * 画面に Surface を設定する際の処理
		 */
		private void setRenderingTarget(SurfaceTexture surface, int width, int height) {
			// Invalid input clears the target and frees its surface. Both conditions are tested
			// separately, so exactly one branch runs.
			if (surface == null || width <= 0 || height <= 0) {
				mSurfaceTexture = null;
				if (mRenderingSurface != null) {
					Log.d(TAG, "release rendering surface...");
					mRenderingSurface.release();
					mRenderingSurface = null;
				}
			}
			if (surface != null && width > 0 && height > 0) {

				// releaseCamera may have freed the dummy surface, so it is recreated before a
				// window surface is built on the context.
				preStart();

				mSurfaceTexture = surface;
				// An existing on-screen surface is reused and only its size changes. To switch to
				// another SurfaceTexture, clear the target with null first.
				if (mRenderingSurface == null) {
					Log.d(TAG, String.format("create rendering surface(%dx%d)...", width, height));
					mRenderingSurface = new GpuWindowSurface(mGpuContext, surface);
				} else {
					Log.d(TAG, String.format("change rendering size(%dx%d)...", width, height));
				}
				mRenderingWidth = width;
				mRenderingHeight = height;

				Matrix.orthoM(mRenderingProjectionMatrix, 0, 0, width, 0, height, -1, 1);
			}
		}
		
		/**
		 * 画面に描画する際のコールバック設定
		 */
		private void setRenderCallback(GpuRenderCallback callback) {
			// onRenderStart runs on the camera thread each time a non-null callback is set; run()
			// sends onRenderStop to the current callback after the loop ends.
			mRenderCallback = callback;
			if (mRenderCallback != null) {
				mRenderCallback.onRenderStart();
			}
		}
			
		/**
		 * カメラの状態を通知するコールバック設定
		 */
		private void setCameraStatusCallback(CameraStatusCallback callback) {
			mCameraStatusCallback = callback;			
		}
		
		/**
		 * OpenGL 終了
		 */
		private void releaseGl() {
			// Every field is null-checked and then cleared, so running twice, as releaseCamera and
			// run() may do, is harmless. The EGLImage is closed before the framebuffer it is tied
			// to.
			GpuUtils.checkGlError("releaseGl start");
			if (mWindowSurface != null) {
				mWindowSurface.release();
				mWindowSurface = null;
			}
			if (mImageReader != null) {
				mImageReader.close();
				mImageReader = null;
			}
			if (mImage != null) {
				mImage.close();
				mImage = null;
			}
			if (mFramebuffer != null) {
				mFramebuffer.close();
				mFramebuffer = null;
			}
			if (mBuffer != null) {
				mBuffer.clear();
				mBuffer = null;
			}
			if (mOffscreenSurface != null) {
				mOffscreenSurface.release();
				mOffscreenSurface = null;
			}
			if (mCameraTexture != null) {
				mCameraTexture.release();
				mCameraTexture = null;
			}
			if (mTextureProgram != null) {
				mTextureProgram.close();
				mTextureProgram = null;
			}
			if (mTexture != null) {
				mTexture.close();
				mTexture = null;
			}
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			if (mProgram != null) {
				mProgram.close();
				mProgram = null;
			}
			if (mBackFramebuffer != null) {
				mBackFramebuffer.close();
				mBackFramebuffer = null;
			}

			GpuUtils.checkGlError("releaseGl done");
			// Leaves no surface current; later GL work needs preStart, setRenderingTarget or
			// startPreview's temporary surface first.
			mGpuContext.makeCurrentNothing();
		}

		private void renderToBackFramebuffer() {
			GpuUtils.checkGlError("draw start (back)");
			final int w = mBackFramebuffer.getWidth();
			final int h = mBackFramebuffer.getHeight();
			GLES20.glViewport(0, 0, w, h);
			mBackFramebuffer.bind();
			GpuUtils.clearColorBuffer();
			// Width and height are swapped for rotated modes. For example, a 1280x720 preview with
			// a swapping mode is passed as a 720x1280 source along with the zoom scale.
			GpuRotationMode mode = GpuRotationMode.fromDisplayOrientation(mDisplayOrientation, mIsFrontFacing);
			final int sw = mode.needsSwapWidthAndHeight() ? mCameraPreviewHeight : mCameraPreviewWidth;
			final int sh = mode.needsSwapWidthAndHeight() ? mCameraPreviewWidth : mCameraPreviewHeight;
			float scale = mSizePercent / 100f;
			mTextureProgram.render(
				mTexture.getName(),
				GpuUtils.createVerticesWithPreserveAspectRatioAndFill(w, h, sw, sh, scale),
				mode.getTextureCoordinatesFloatBuffer()
			);
			// Called while the back framebuffer is still bound, so anything it draws goes into the
			// image that every later pass samples.
			if (mRenderCallback != null) {
				mRenderCallback.onPostRender(w, h);
			}
			// Waits for rendering to finish before unbinding, so the other passes read a complete
			// texture.
			GLES20.glFinish();
			mBackFramebuffer.unbind();
			GpuUtils.checkGlError("draw done (back)");
		}

		private void renderToRenderingSurface() {
			// Skipped unless a target with a positive size has been set.
			if (mRenderingSurface != null && mRenderingWidth > 0 && mRenderingHeight > 0) {
				GpuUtils.checkGlError("draw start (rendering)");
				final int w = mRenderingWidth;
				final int h = mRenderingHeight;
				GLES20.glViewport(0, 0, w, h);
				mRenderingSurface.makeCurrent();
				GpuUtils.clearColorBuffer();
				mProgram.render(mBackFramebuffer.getTextureName(), createVertices(w, h), sTextureCoords);
				mRenderingSurface.swapBuffers();
				GpuUtils.checkGlError("draw done (rendering)");
			}
		}
		
		/**
		 * カメラ映像を OpenGL に描画する。
		 */
		private void draw() {
			// Requires startPreview to have run, since every pass uses mBackFramebuffer and
			// mBitmap. MSG_REQUEST_RENDER calls this without updateTexImage, so it redraws the
			// last latched frame, for example after a zoom change.
			renderToBackFramebuffer();
			renderToRenderingSurface();

			// 以下はキャプチャ用の処理
			
			final int w = mBitmap.getWidth();
			final int h = mBitmap.getHeight();
			GLES20.glViewport(0, 0, w, h);
			if (mCaptureMethod == CAPTURE_METHOD_GL_READ_PIXELS) {
				GpuUtils.checkGlError("draw start (off)");
				// Renders the back texture at capture size into the pbuffer, then captureTexture
				// reads it back and delivers it synchronously.
				mOffscreenSurface.makeCurrent();
				GpuUtils.clearColorBuffer();
				mProgram.render(mBackFramebuffer.getTextureName(), createVertices(w, h), sTextureCoords);
				mOffscreenSurface.swapBuffers();
				GpuUtils.checkGlError("draw done (off)");
				captureTexture();
			} else if (mCaptureMethod == CAPTURE_METHOD_EGL_IMAGE) {
				mFramebuffer.bind();
				GpuUtils.clearColorBuffer();
				mProgram.render(mBackFramebuffer.getTextureName(), createVertices(w, h), sTextureCoords);
				// Rendering must be finished before the GraphicBuffer behind mImage is copied.
				GLES20.glFinish();
				// copyInto's result replaces mBitmap, so later frames and the Callback use
				// whatever Bitmap it returns.
				mBitmap = mImage.copyInto(mBitmap, true);
				mFramebuffer.unbind();
				mCallback.onCameraPreviewFrame(mBitmap);
			} else if (mCaptureMethod == CAPTURE_METHOD_IMAGE_READER) {
				GpuUtils.checkGlError("draw start (surface)");
				// No Bitmap is delivered here. The swap queues a frame to the ImageReader, whose
				// listener fills mBitmap and calls onCameraPreviewFrame later.
				mWindowSurface.makeCurrent();
				GpuUtils.clearColorBuffer();
				mProgram.render(mBackFramebuffer.getTextureName(), createVertices(w, h), sTextureCoords);
				mWindowSurface.swapBuffers();
				GpuUtils.checkGlError("draw done (surface)");
			}
		}

		private FloatBuffer createVertices(int w, int h) {
			// Scales the quad so the back framebuffer's aspect ratio fills a w by h target.
			final PointF scale = GpuFillMode.PreserveAspectRatioAndFill.getScale(w, h, mBackFramebuffer.getWidth(), mBackFramebuffer.getHeight());
			return GpuUtils.createVertices(scale.x, scale.y);
		}

		/**
		 * Static and shared by every instance; the render calls only read from it.
		 */
		private static final FloatBuffer sTextureCoords = GpuUtils.getDefaultImageVertices();

		private void captureTexture() {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			ByteBuffer buffer = mBuffer;
			// Rewinds before glReadPixels writes and again before the copy reads, since both start
			// at the buffer's position.
			buffer.rewind();
			GLES20.glReadPixels(0, 0, width, height, mColorFormat, GLES20.GL_UNSIGNED_BYTE, buffer);
			GpuUtils.checkGlError("glReadPixels");
			buffer.rewind();
			// Rows are packed tightly at four bytes per pixel, so the stride is width * 4; a
			// 636-pixel row is 2544 bytes.
			BitmapUtils.copyPixelsToBitmap(mBitmap, buffer, width * 4, false, mColorFormat);
			mCallback.onCameraPreviewFrame(mBitmap);
		}
	}
	
	/**
	 * カメライベント用のコールバック
	 */
	public interface Callback {
		/**
		 * カメラのオープンに失敗した際のコールバック
		 */
		void onCameraOpenFailed(Exception e);
		
		/**
		 * カメラの設定用パラメータの編集用コールバック
		 */
		void onCameraConfigure(Camera.Parameters params);
		
		/**
		 * プレビューの1フレームが Bitmap に変換された際のコールバック
		 * @param bitmap
		 */
		void onCameraPreviewFrame(Bitmap bitmap);
		
		/**
		 * オートフォーカスを行う際に呼ばれるコールバック
		 */
		void onCameraAutoFocus(boolean success);
		
		/**
		 * JPEG画像が取得された時のコールバック
		 */
		void onCameraJpegPicture(int orientation, byte[] data);
	}
	
	/**
	 * カメラの状態を通知するコールバック
	 */
	public interface CameraStatusCallback {
		/**
		 * カメラの状態を通知する
		 * @param status
		 */
		void onCameraStatus(int status);
	}
}
