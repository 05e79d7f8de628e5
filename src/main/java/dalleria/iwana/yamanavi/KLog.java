/*
 * Passes debug messages to Log.d only when ComDef.DEBUG is true and drops them otherwise.
 */
package dalleria.iwana.yamanavi;

import android.util.Log;

public class KLog {
	public static void d(String TAG, String data) {
		if ( ComDef.DEBUG ) {
			Log.d(TAG, data);
		}
	}
	
	public static void d(String TAG, int data) {
		if ( ComDef.DEBUG ) {
			Log.d(TAG, String.valueOf(data));
		}
	}
}
