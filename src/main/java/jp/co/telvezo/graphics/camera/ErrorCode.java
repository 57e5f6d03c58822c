/*
 * Integer status codes that the camera session methods return: OK is zero, specific failures run
 * from 1 to 10, and GENERIC is -1.
 */
package jp.co.telvezo.graphics.camera;

public final class ErrorCode {
	
	public static final int OK = 0;
	public static final int INVAL = 1;
	public static final int NOMEM = 2;
	public static final int PERM = 3;
	public static final int OPNOTSUPP = 4;
	public static final int AGAIN = 5;
	public static final int INPROGRESS = 6;
	public static final int NEED_RESET = 7;
	public static final int ALREADY = 8;
	public static final int ILLSTAT = 9;
	public static final int BADIMPL = 10;
	public static final int GENERIC = -1;
	
	/**
	 * Throws, so even a reflective instantiation fails.
	 */
	private ErrorCode() {
		throw new IllegalStateException("Utility class");
	}
	
}
