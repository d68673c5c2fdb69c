/*
 * Wraps android.util.Log under one shared tag. The short and long names (w/warning, e/error,
 * v/verbose, i/info) behave identically. The static debugMode flag, on by default, gates warning,
 * verbose, info and print; the error forms always log. The two-argument warning forms and the
 * one-argument error forms also print the stack trace of a newly built Exception, which shows
 * where the call came from without throwing anything.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import android.util.Log;

/**
 * 描述：This class is to record all the logs. This information can be used to
 * debug
 *
 */
public class Logger {
	
	// for debug
	private static String tag = "化妆宝典";

	/**
	 * Shared by every caller, so setDebugMode changes all later log calls in the process.
	 */
	protected static boolean debugMode = true;
	
	public static String getDebugTag(){
		return tag;
	}
	
	public static void setDebugTag(String debugTag){
		// Every message logged after this call uses the new tag.
		tag = debugTag;
	}
	
	/**
	 * Set debug mode
	 * @param mode
	 */
	public static void setDebugMode(boolean mode)
	{
		debugMode = mode;
	}
	
	/**
	 * Print warning log
	 * @param strWarningMessage
	 */
	public static void warning(String method, String strWarningMessage)
	{
		if (debugMode)
		{
			Log.w(tag, method + " - " + strWarningMessage);
			// The exception is built only so its stack trace can be printed from this point; it is
			// never thrown.
			Exception e = new Exception(method + " - " + strWarningMessage);
			e.printStackTrace();
		}
	}

	/**
	 * Print warning log
	 * @param strWarningMessage
	 */
	public static void w(String method, String strWarningMessage)
	{
		if (debugMode)
		{
			Log.w(tag, method + " - " + strWarningMessage);
			Exception e = new Exception(method + " - " + strWarningMessage);
			e.printStackTrace();
		}
	}
	
	/**
	 * Print warning log
	 * @param strWarningMessage
	 */
	public static void warning(String strWarningMessage)
	{
		if (debugMode)
		{
			Log.w(tag, strWarningMessage);
		}
	}

	/**
	 * Print warning log
	 * @param strWarningMessage
	 */
	public static void w(String strWarningMessage)
	{
		if (debugMode)
		{
			Log.w(tag, strWarningMessage);
		}
	}
	
	public static void print(String str) {
		
		if (debugMode)
		{
			// Null strings are dropped here and in the one-argument verbose and info forms. The
			// two-argument forms concatenate whatever they are given.
			if(null != str){
				Log.v(tag, str);
			}
		}
	}
	
	/**
	 * Print error log
	 * @param strErrorMessage
	 */
	public static void error(String strErrorMessage)
	{
		Log.e(tag, strErrorMessage);
		Exception e = new Exception(strErrorMessage);
		e.printStackTrace();
	}

	/**
	 * Print error log
	 * @param strErrorMessage
	 */
	public static void e(String strErrorMessage)
	{
		Log.e(tag, strErrorMessage);
		Exception e = new Exception(strErrorMessage);
		e.printStackTrace();
	}

	/**
	 * Print error log
	 * @param strErrorMessage
	 * @param t
	 */
	public static void error(String strErrorMessage, Throwable t)
	{
		// Log receives the throwable and records its stack trace alongside the message, whatever
		// debugMode is.
		Log.e(tag, strErrorMessage, t);
	}

	/**
	 * Print error log
	 * @param strErrorMessage
	 * @param t
	 */
	public static void e(String strErrorMessage, Throwable t)
	{
		Log.e(tag, strErrorMessage, t);
	}
	
	/**
	 * Print verbose log
	 * @param strVerboseMessage
	 */
	public static void verbose(String method, String strVerboseMessage)
	{
		if (debugMode)
		{
			Log.v(tag, method + " - " + strVerboseMessage);
		}
	}
	
	/**
	 * Print verbose log
	 * @param strVerboseMessage
	 */
	public static void v(String method, String strVerboseMessage)
	{
		if (debugMode)
		{
			Log.v(tag, method + " - " + strVerboseMessage);
		}
	}
	
	/**
	 * Print verbose log
	 * @param strVerboseMessage
	 */
	public static void verbose(String strVerboseMessage)
	{
		if (debugMode && null != strVerboseMessage)
		{
			Log.v(tag, strVerboseMessage);
		}
	}
	
	/**
	 * Print verbose log
	 * @param strVerboseMessage
	 */
	public static void v(String strVerboseMessage)
	{
		if (debugMode && null != strVerboseMessage)
		{
			Log.v(tag, strVerboseMessage);
		}
	}

	/**
	 * Force the program exit
	 */
	public static void forceExit()
	{
		// Ends the whole process immediately with status 0; no activities are finished first.
		System.exit(0);
	}
	
	/**
	 * Print info log
	 * @param strVerboseMessage
	 */
	public static void i(String strVerboseMessage)
	{
		if (debugMode && null != strVerboseMessage)
		{
			Log.i(tag, strVerboseMessage);
		}
	}
	
	/**
	 * Print info log
	 * @param strVerboseMessage
	 */
	public static void info(String strVerboseMessage)
	{
		if (debugMode && null != strVerboseMessage)
		{
			Log.i(tag, strVerboseMessage);
		}
	}

}
