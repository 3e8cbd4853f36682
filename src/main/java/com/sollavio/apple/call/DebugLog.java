/*
 * Formats messages with a fixed tag and a class-name prefix and sends them to the Android log at
 * one of five levels. Each public method funnels into log(), which builds the tag and message and
 * lets writeLog2Logcat pick the matching Log call. The Throwable variant first flattens the
 * exception and its cause chain into text, then logs at error level.
 */
package com.sollavio.apple.call;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DebugLog {

	private static final String TAG = "GDHL";
	/**
	 * Acts as a compile-time switch: when false, writeLog2Logcat drops every message.
	 */
	private static final boolean OUTPUT_LOGCAT = true;

	private enum LOG_LEVEL {
		ERROR, WARN, INFO, DEBUG, VERBOSE
	}

	public static void d(String className, String msg) {
		log(className, msg, LOG_LEVEL.DEBUG);
	}

	public static void i(String className, String msg) {
		log(className, msg, LOG_LEVEL.INFO);
	}

	public static void v(String className, String msg) {
		log(className, msg, LOG_LEVEL.VERBOSE);
	}

	public static void w(String className, String msg) {
		log(className, msg, LOG_LEVEL.WARN);
	}

	public static void e(String className, String msg) {
		log(className, msg, LOG_LEVEL.ERROR);
	}

	public static void e(String className, String msg, Throwable crashInfo) {

		// String.valueOf turns a null msg into the text "null" instead of failing.
		StringBuilder builder = new StringBuilder(String.valueOf(msg));
		builder.append(" --> exception --->");
		builder.append(changeCrashInfo2String(crashInfo));
		e(className, builder.toString());
	}

	/**
	 * Logs at error level, exactly like e(className, msg).
	 */
	public static void mustLog(String className, String msg) {
		e(className, msg);
	}

	private static void log(String className, String msg, LOG_LEVEL level) {
		String tag = getLogTag();
		String logMsg = getLogMessage(className, msg);

		writeLog2Logcat(tag, logMsg, level);
	}

	private static String getLogTag() {
		return new StringBuilder(TAG).append(" --> ").toString();
	}

	/**
	 * For example, className Main and msg hi give "Main --> hi", while the tag is "GDHL --> " for
	 * every message.
	 */
	private static String getLogMessage(String className, String msg) {
		return new StringBuilder(String.valueOf(className)).append(" --> ").append(msg)
				.toString();
	}

	private static void writeLog2Logcat(String tag, String msg, LOG_LEVEL level) {
		if (OUTPUT_LOGCAT) {
			switch (level) {
			case ERROR:
				Log.e(tag, msg);
				break;

			case WARN:
				Log.w(tag, msg);
				break;

			case INFO:
				Log.i(tag, msg);
				break;

			case DEBUG:
				Log.d(tag, msg);
				break;

			case VERBOSE:
				Log.v(tag, msg);
				break;
			}
		}
	}

	private static String changeCrashInfo2String(Throwable crashInfo) {

		Writer info = new StringWriter();
		PrintWriter printer = new PrintWriter(info);
		// A null crashInfo fails here with a NullPointerException.
		crashInfo.printStackTrace(printer);

		// Print stack trace for the cause.
		Throwable cause = crashInfo.getCause();
		// Walks the cause chain, appending each cause's full trace after the top trace, and stops
		// at the first null cause.
		while (cause != null) {
			cause.printStackTrace(printer);
			cause = cause.getCause();
		}
		printer.close();
		return info.toString();
	}
}
