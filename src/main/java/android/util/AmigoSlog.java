/*
 * Thin wrappers over Slog that log every message under one fixed tag and put the caller's tag at
 * the front of the text as "tag:msg". Each wrapper returns whatever its Slog call returns.
 */
package android.util;

public final class AmigoSlog {
	/**
	 * This is the fixed tag for all output; nothing in this class changes it.
	 */
	private static String mFWTag = "CompoundEye";
	
	/**
	 * The private constructor stops callers from creating instances, so only the static methods
	 * are used.
	 */
	private AmigoSlog() {
    }
	
    public static int v(String tag, String msg) {
        return Slog.v(mFWTag, tag + ":" + msg);
    }
	
    public static int v(String tag, String msg, Throwable tr) {
        return Slog.v(mFWTag, tag + ":" + msg, tr);
    }
    
	public static int d(String tag, String msg) {
        return Slog.d(mFWTag, tag + ":" + msg);
    }
	
    public static int d(String tag, String msg, Throwable tr) {
        return Slog.d(mFWTag, tag + ":" + msg, tr);
    }
    
	public static int i(String tag, String msg) {
        return Slog.i(mFWTag, tag + ":" + msg);
    }
	
    public static int i(String tag, String msg, Throwable tr) {
        return Slog.i(mFWTag, tag + ":" + msg, tr);
    }
    
	public static int w(String tag, String msg) {
        return Slog.w(mFWTag, tag + ":" + msg);
    }
	
    public static int w(String tag, String msg, Throwable tr) {
        return Slog.w(mFWTag, tag + ":" + msg, tr);
    }
    
	/**
	 * There is no message, so the logged text is just "tag:" and the throwable goes with it.
	 */
	public static int w(String tag, Throwable tr) {
        return Slog.w(mFWTag, tag + ":", tr);
    }
	
    public static int e(String tag, String msg) {
        return Slog.e(mFWTag, tag + ":" + msg);
    }
	
    public static int e(String tag, String msg, Throwable tr) {
        return Slog.e(mFWTag, tag + ":" + msg, tr);
    }
    /**
     * The priority is passed straight through, while the tag is still replaced by the fixed one.
     */
    public static int println(int priority, String tag, String msg) {
        return Slog.println(priority, mFWTag, tag + ":" + msg);
    }
    
    
}
