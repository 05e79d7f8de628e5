/*
 * Runs the app once in Robolectric to look at it rather than to check it: permissions first, then
 * the two optional folder preferences, then a full activity setup. The preferences are written
 * before the activity is built so they are in place when it starts. The decor view is drawn only
 * after setup has laid out the window, so its width and height are known.
 */
package dalleria.iwana.yamanavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launcher: starts YamaNavi in its host, Robolectric, which stands in for the device. It does the
 * host's part only: grants the manifest's permissions as an install does, stores -Dyamanavi.home
 * and -Dyamanavi.map as dir_home and dir_map, starts the launcher activity, draws its window into
 * target/screen.png and prints the title and the toolbar lines.
 * mvn -q test -Dtest=Start -Dyamanavi.home=$PWD/example -Dyamanavi.map=Sample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's package info lists as requested.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		String home = System.getProperty("yamanavi.home");
		String map = System.getProperty("yamanavi.map");
		// A missing property leaves the stored preference as it was.
		if (home != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dir_home", home).commit();
		}
		if (map != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dir_map", map).commit();
		}

		YamaNavi activity = Robolectric.buildActivity(YamaNavi.class).setup().get();

		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("title: " + activity.getTitle());
		for (int id : new int[] {R.id.targetinfo, R.id.current, R.id.alarm_alarm2}) {
			TextView line = (TextView) activity.findViewById(id);
			// Views such as alarm_alarm2 exist only in some states, as the error test in
			// MapScreenTest shows, so missing ones are skipped.
			if (line != null) {
				System.out.println(activity.getResources().getResourceEntryName(id) + ": " + line.getText());
			}
		}
	}
}
