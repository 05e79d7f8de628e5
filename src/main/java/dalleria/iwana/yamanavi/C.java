/*
 * Static helpers for a digit-only string check, an alert dialog with a single OK button, and a
 * bearing in degrees between two coordinate pairs.
 */
package dalleria.iwana.yamanavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class C extends Activity {
	/**
	 * Returns true for the empty string and false at the first char outside '0'-'9', so "-5" and
	 * "1.5" both fail.
	 */
	public static boolean NumericCheck(String data) {
		boolean rc = true;

		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if ((c < '0' || c > '9')) {
				rc = false;
				break;
			}
		}
		return rc;
	}

	public static void showDialog(final Activity activity, int icon, String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setIcon(icon);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only records RESULT_OK on the calling activity; the button press itself
				// dismisses the dialog.
				activity.setResult(RESULT_OK);
				return;
			}
		});
		ad.create();
		ad.show();
	}

	public static double geoDirection(double lastLat, double lastLon, double newLat, double newLon) {
		double Y = Math.cos(newLon * Math.PI / 180) * Math.sin(newLat * Math.PI / 180 - lastLat * Math.PI / 180);
		double X = Math.cos(lastLon * Math.PI / 180) * Math.sin(newLon * Math.PI / 180) - Math.sin(lastLon * Math.PI / 180) * Math.cos(newLon * Math.PI / 180) * Math.cos(newLat * Math.PI / 180 - lastLat * Math.PI / 180);
		double dirE = 180 * Math.atan2(Y, X) / Math.PI;
		if ( dirE < 0 ) {
			dirE += 360;
		}
		// atan2 gives -180..180, moved into 0..360 above; adding 90 then wraps, e.g. dirE 300
		// gives 30.
		double dirN =  (dirE + 90) % 360;
		return dirN;
	}
}
