/*
 * Wraps android.util.Log behind one compile-time switch, LOG; because LOG is false, each method
 * returns without logging.
 */
package ir.zalnetia.shahrvandi;

import java.io.IOException;

public class Log {
	
	/**
	 * Set to true to forward every call; the exception overloads accept only IOException.
	 */
	static final boolean LOG = false;

	
	public static void i(String tag, String string) {
		if (LOG)
			android.util.Log.i(tag, string);
	}

	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
	}
	
	public static void e(String tag, String string , IOException e) {
		if(LOG)
			android.util.Log.e(tag , string , e);
	}

	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
	}

	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
	}

	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
	}
	
	public static void w(String tag, String string , IOException e) {
		if(LOG)
			android.util.Log.w(tag, string , e);
	}
}
