/*
 * Takes a tag, a message and a directory, and does nothing with them.
 */
package dalleria.iwana.yamanavi;

public class XLog {
	public static void xd(String TAG, String data, String home_dir) {
	}
}
