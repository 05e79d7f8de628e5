/*
 * Sets up a host for Robolectric tests of the app and offers helpers that the tests chain.
 * setUpHost grants permissions, points dir_home at a fresh temporary folder and resets the view's
 * static waypoint state. map writes map folders there, start opens the activity on one, and fix,
 * draw and the dialog helpers drive it. Helpers that can post work idle the main looper before
 * returning, so a test reads results at once. stopActivity tears the screen down after each test
 * and before each new start.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the host's part for the tests: a home folder of maps, the permissions an install grants,
 * the main screen started as the launcher starts it and stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YamaNaviTestBase {
	/** A waypoint record: Summit at 35.69 north, 139.72 east. */
	protected static final String SUMMIT = "W  WP001  N35.690000 E139.720000 15-DEC-26 10:00:00 0 Summit\n";
	/** A line across the map centre, 139.71 to 139.75 east at 35.68 north, between two %1$s points. */
	protected static final String LINE = "lat=\"35.68\" lon=\"139.71\"/><%1$s lat=\"35.68\" lon=\"139.75\"/>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	protected SharedPreferences prefs;
	protected File home;
	/**
	 * Null while no screen is open; start and stopActivity keep it so.
	 */
	protected ActivityController<YamaNavi> controller;
	protected YamaNavi activity;

	@Before
	public void setUpHost() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Location and storage are granted as an install would grant them, before any activity
		// starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		home = tmp.newFolder("home");
		// The app reads its map folders from dir_home, here a temporary folder new for each test.
		prefs.edit().putString("dir_home", home.getPath()).commit();
		// The view keeps its state in static fields; a new process starts without these.
		YamaNaviView.WayPointChange(null, 0.0, 0.0);
		YamaNaviView.Way_Points.clear();
		YamaNaviView.Way_Xs.clear();
		YamaNaviView.Way_Ys.clear();
		YamaNaviView.setScaleGrid(false);
	}

	@After
	public void stopActivity() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** A map folder: the .dat lines 4 to 11 and cols x rows plain images, one colour each. */
	protected File map(String name, String datLines, int cols, int rows, int width, int height, int... colours) throws IOException {
		File dir = new File(home, name);
		dir.mkdirs();
		write(new File(dir, name + ".dat"), "map\n" + name + "\n\n" + datLines);
		for (int i = 0; i < cols * rows; i++) {
			Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Colours repeat in order, so four tiles with two colours alternate between them.
			image.eraseColor(colours[i % colours.length]);
			// Tiles are named 0.png, 1.png and on, one per index.
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return dir;
	}

	/** One 600 x 400 white image over 139.70 to 139.76 east and 35.66 to 35.70 north: 10000 px a degree. */
	protected File map(String name) throws IOException {
		// 600 px over 0.06 degrees east and 400 px over 0.04 degrees north both give 10000 px a
		// degree.
		return map(name, "1\n1\n35.70\n139.70\n35.66\n139.76\n600\n400\n", 1, 1, 600, 400, 0xFFFFFFFF);
	}

	protected static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A track log in the service's format: lon, lat, alt and time a record. */
	protected static void writeLog(File file, double[][] records) throws IOException {
		// Opened to append, so repeated calls add records after those already there.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true))) {
			for (double[] r : records) {
				out.writeDouble(r[0]);
				out.writeDouble(r[1]);
				out.writeDouble(r[2]);
				// The time goes in as a double and is cut to a long; each record is 32 bytes.
				out.writeLong((long) r[3]);
			}
		}
	}

	protected File data() {
		// Where the logging service writes its daily .bin files.
		return app.getExternalFilesDir(null);
	}

	protected YamaNavi start(String mapName) {
		// Closes any open screen first so only one activity runs.
		stopActivity();
		// dir_map must be stored before setup, which runs the whole launch through resume.
		prefs.edit().putString("dir_map", mapName).commit();
		controller = Robolectric.buildActivity(YamaNavi.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Starts at the wall clock, and each fix adds 4000 ms, so fix times always rise.
	 */
	private long fixTime = System.currentTimeMillis();

	/** The system lists the logging service as running. */
	protected void loggingServiceRuns() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, YamaNaviLog.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	/** A GPS fix, past the minimum time of the app's location request. */
	protected void fix(double lat, double lon, double alt) {
		// Four seconds of main-looper time pass before each fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(alt);
		fixTime += 4000;
		location.setTime(fixTime);
		// Elapsed time is taken after the idle, so it moves with the looper clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs the listener callbacks that simulateLocation queued.
		idle();
	}

	/** Draws the map view as the screen would; the view learns its size here. */
	protected Bitmap draw() {
		View view = activity.findViewById(R.id.yamanaviview);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing into an off-screen canvas yields pixels the tests can read.
		view.draw(new Canvas(screen));
		return screen;
	}

	/** The colour at the map centre, which sits at the centre of the screen. */
	protected int centre() {
		Bitmap screen = draw();
		// Integer halves, so a 480 x 800 screen reads pixel 240, 400.
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
	}

	protected static void assertColour(int r, int g, int b, int colour) {
		String text = Integer.toHexString(colour);
		// Each channel may differ by 2, and the hex colour is the failure message.
		assertEquals(text, r, Color.red(colour), 2);
		assertEquals(text, g, Color.green(colour), 2);
		assertEquals(text, b, Color.blue(colour), 2);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latestDialog() {
		// Idles first so a dialog shown by a posted task is already the latest.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected AlertDialog menu(int id) {
		// Clicks the menu item on the open activity and returns the dialog it shows.
		shadowOf(activity).clickMenuItem(id);
		return latestDialog();
	}

	protected static String[] items(AlertDialog dialog) {
		CharSequence[] items = shadowOf(dialog).getItems();
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].toString();
		}
		return names;
	}

	/** Picks a row of a list dialog by its text and returns the dialog that follows, if any. */
	protected static AlertDialog choose(AlertDialog dialog, String item) {
		int index = Arrays.asList(items(dialog)).indexOf(item);
		if (index < 0) {
			// Fails, listing every row, when the text is absent.
			throw new AssertionError(item + " not in " + Arrays.toString(items(dialog)));
		}
		shadowOf(dialog).clickOnItem(index);
		return latestDialog();
	}

	protected static void ok(AlertDialog dialog) {
		// Clicks the positive button and runs what it posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
