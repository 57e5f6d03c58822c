/*
 * Receives camera status notifications as a single int.
 */
package jp.co.telvezo.graphics.camera;

public interface ICameraStatusCallback {
	
	public static final int CAMERA_STATUS_QUIT = -1;

	public static final int CAMERA_STATUS_OPEN = 0;
	
	public static final int CAMERA_STATUS_RELEASE = 1;
	
	public static final int CAMERA_STATUS_START_PREVIEW = 2;
	
	public static final int CAMERA_STATUS_STOP_PREVIEW = 3;
	
	public static final int CAMERA_STATUS_RESUME_PREVIEW = 4;
	
	public static final int CAMERA_STATUS_PAUSE_PREVIEW = 5;
	
	public static final int CAMERA_STATUS_TAKE_PICTURE = 6;
	
	/**
	 * InternalCameraCaptureSession passes its wrapped session's status int through unchanged, so
	 * result is not limited to the CAMERA_STATUS constants above.
	 */
	public void onCameraStatus(int result);
}
