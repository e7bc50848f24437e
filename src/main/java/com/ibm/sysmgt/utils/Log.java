package com.ibm.sysmgt.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** 
 * This is a Log handler Class.
 *
 */
public class Log {
	/**
	 * All state is static, so the whole JVM shares one log file at a time.
	 */
	private static FileOutputStream _fos;
	private static PrintWriter _pw;
	private static boolean _logFileOpen = false;
	private static boolean _debug = false;
	private static String _logFileName = null;
	private static long _millisecLast = 0;
	private static int _level = 0;

	/**
	* Open method calls Open with append set to false
	* with the string name sent
	* 
	* Open Log file
	* @param level - level to write to log file
	* @param name - name of log file to open
	*/
	public static void Open(String name, int level) throws IOException {
		Open(name, level, false);
	}

	/**
	 * Open Log file, only set debug if level is greater than 1 and
	 * less than 10
	 * @param name - name of log file to open
	 * @param level - level to write to log file
	 * @param append     Use append mode
	 */
	public static void Open(String name, int level, boolean append)
		throws IOException {
		// Levels outside 2..9 give level 0 and turn debug off.
		_level = 0;
		_debug = false;

		if ( level > 1 && level < 10){
			_level = level;
			_debug = true;
		}

		Open(name,append);
	}

	/**
	 * Open method calls Open with append set to false
	 * 
	 * @param name - name of log file to open
	 */
	public static void Open(String name) throws IOException {
		Open(name, false);
	}

	/**
	 * Open Log file
	 * @param name - name of log file to open
	 * @param append     Use append mode
	 */
	public static void Open(String name, boolean append) throws IOException {
		//	if Log is open and is set to a different name, close it and open with
		// new name
		if ( _logFileName != null && !_logFileName.equals(name) && _logFileOpen){
			Close();
		}

		// If the log is already open under the same name, this block is skipped and the append
		// flag has no effect.
		if (!_logFileOpen) {
			try {
				//  Create an output stream for the log file
				_fos = new FileOutputStream(name, append);
				_pw = new PrintWriter(_fos,true);
				_logFileOpen = true;
				_pw.println("....logging Class startup....FileName = {" + name +
                            "} : Debug = " + _debug +
                            " : Level = " + _level);
								_logFileName = name;
			} catch (IOException e) {
				// A failed open is only reported on stderr. The log stays closed and every write
				// method silently drops its message.
				System.err.println("Log File Creation Error");
				if (_pw != null) {
					_pw.close();
					_pw = null;
				}
				if (_fos != null) {
					_fos.close();
					_fos = null;
				}
			}
			if (_pw != null && _level > 0 ){
				Info("Seting logging level to " + _level);
			}

		}
	}

	/**
	 * Close the file.
	 */
	public static void Close() throws IOException {
		if (_logFileOpen) {
			// Written before closing so the file records its own shutdown.
			Info("Closing Log File");
			_pw.close();
			_pw = null;
			_fos.close();
			_fos = null;
			_logFileOpen = false;
		}
	}

	/**
	* Method used to trap Close - may never be hit, but makes sure file
	* is closed even if the Close method is not called.
	*/
	protected void finalize() throws Throwable {

		try {
			Close();
		} finally {
			super.finalize();
		}
	}

	/**
	* Write a debug type message to the log file with the set level
	*
	*@param level - level of debug message
	*@param msg - message to be written
	*/
	public static void Debug(int level, String msg) {
		// This also needs the file open and debug enabled, because it delegates to Debug(msg).
		if (level <= _level){
			Debug(msg);
		}
	}

	/**
	* Write a debug type message to the log file
	*
	*@param msg - message to be written
	*/
	public static void Debug(String msg) {
		if (_logFileOpen) {
			if (_debug) {
				printTime();
				_pw.println("DEBUG :" + msg);
				_pw.flush(); // push it out for debugging
			}
		}
	}

	/**
	* Write an Error message to the log file 
	*
	* @param msg - message to be written
	*/
	public static void Error(String msg) {
		if (_logFileOpen) {
			printTime();
			_pw.println("ERROR :" + msg);
			_pw.flush(); // push it out if errors
		}
	}

	/**
	* Write an Info type message to the log file
	*
	* @param msg - message to be written
	*/
	public static void Info(String msg) {
		if (_logFileOpen) {
			printTime();
			_pw.println("INFO :" + msg);
		}
	}

	private static void printTime() {		
		Date tim = new Date();
		String fullDate =tim.toString();	
		long millisec = tim.getTime();
		long millisecLast=_millisecLast;
		_millisecLast = millisec;
		// need to check for roll-over
		long millisecdiff=0;
		// Difference from the previous stamp, and the first call compares against 0. Only its last
		// three digits are printed, e.g. 12950 then 13070 gives "120".
		if ( millisec < millisecLast ) {
			// roll-over
			millisecdiff +=1000; // increase by one second for roll_over
		}
		millisecdiff += millisec - millisecLast;
		_pw.print(fullDate + " *" + formatMilli(millisec) + "::" 
			+ formatMilli(millisecdiff)+ "* ");
	}
	
	private static String formatMilli(long millisec){
		// Pads the millisecond part to three digits: 7 becomes "007" and 1234 becomes "234".
		long remaining = millisec % 1000; 
		String rtnString = "";
		if ( remaining < 100) {
			rtnString += "0";
		}
		if ( remaining < 10) {
			rtnString += "0";
		}
		rtnString += remaining;
		return rtnString;

	}
	/**
	* Use this method to log exceptions
	*
	* @param e - Exception to be written
	*/
	public static void Exception(Exception e) {

		if (_logFileOpen) {
			Error("Exception Stack Trace:");
			e.printStackTrace(_pw);
		}
	}
}
