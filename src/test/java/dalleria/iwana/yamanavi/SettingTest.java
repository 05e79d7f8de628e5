/*
 * Opens the settings screen through the map's menu item and drives its preferences by calling
 * their change listeners as the framework does. It then closes the screen and delivers a cancelled
 * result back to the map. The checks cover the summaries and stored values the listeners write,
 * rejected input, and what the map reloads on return: title, route, waypoints, route colour,
 * logging service and requested orientation. openSettings must run before change or summary, since
 * both use the fragment it finds, and closeSettings answers the request it saved.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 21 and 22: the settings screen, opened from the menu, and its effect back on the map. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends YamaNaviTestBase {
	/**
	 * The map's request to start settings, kept so closeSettings can answer that same request.
	 */
	private ShadowActivity.IntentForResult request;
	private ActivityController<YamaNaviSetting> settings;
	private PreferenceFragment fragment;

	private void openSettings() {
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(YamaNaviSetting.class.getName(), request.intent.getComponent().getClassName());
		// The settings activity is built from the intent the map sent, so it sees the same extras.
		settings = Robolectric.buildActivity(YamaNaviSetting.class, request.intent).setup();
		// Preferences are looked up on the fragment held in the content view.
		fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Back to the map screen, as the up arrow does. */
	private void closeSettings() {
		settings.pause().stop().destroy();
		// The result is RESULT_CANCELED, so the map's reload on return cannot rest on a success
		// code; idle then runs the work the return posted.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	/** What a preference does with a user's choice: asks its listener, then stores it. */
	private void change(String key, Object value) {
		Preference pref = fragment.findPreference(key);
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		// A listener returning false vetoes the change, as the framework does, and the stored
		// value stays as it was.
		if (listener != null && !listener.onPreferenceChange(pref, value)) {
			return;
		}
		// Only list, text and check-box preferences are handled; any other type would throw
		// ClassCastException at the final cast.
		if (pref instanceof ListPreference) {
			((ListPreference) pref).setValue((String) value);
		} else if (pref instanceof EditTextPreference) {
			((EditTextPreference) pref).setText((String) value);
		} else {
			((CheckBoxPreference) pref).setChecked((Boolean) value);
		}
	}

	private String summary(String key) {
		return fragment.findPreference(key).getSummary().toString();
	}

	@Test
	public void foldersIntervalAndLoggingTakeEffectOnTheMap() throws Exception {
		write(new File(map("A"), "a.gpx"), "<gpx/>");
		// A and Region sit in home; B is made inside Region by pointing home there for one call
		// and then restoring it.
		File region = new File(home, "Region");
		home = region;
		map("B");
		home = region.getParentFile();
		prefs.edit().putString("name_route", "a.gpx").commit();
		start("A");
		openSettings();
		String current = activity.getString(R.string.COURRENT);
		String up = activity.getString(R.string.upper_directory);
		// The folder list offers the parent entry first, then the subfolders of home.
		assertArrayEquals(new String[] {up, "A", "Region"}, ((ListPreference) fragment.findPreference("dir_home_temp")).getEntries());

		// Choosing a folder stores its full path in dir_home and fills the map list from it; the
		// up entry then stores Region's parent, which is home.
		change("dir_home_temp", "Region");
		assertEquals(current + region.getPath(), summary("dir_home_temp"));
		assertEquals(region.getPath(), prefs.getString("dir_home", null));
		assertEquals(Arrays.asList("B"), Arrays.asList(((ListPreference) fragment.findPreference("dir_map")).getEntries()));
		change("dir_home_temp", up);
		assertEquals(home.getPath(), prefs.getString("dir_home", null));
		change("dir_home_temp", "Region");

		change("dir_map", "B");
		assertEquals(current + "B", summary("dir_map"));
		// Choosing another map resets the route to the no-display entry.
		assertEquals(activity.getString(R.string.NODISP), prefs.getString("name_route", null));

		// A non-number interval is rejected with the INVALID dialog, and 30 s stays in both
		// summary and storage; 10 is accepted.
		change("log_interval", "ten");
		AlertDialog error = latestDialog();
		assertNotNull(error);
		assertEquals(activity.getString(R.string.INVALID), message(error));
		assertEquals("30" + activity.getString(R.string.SECOND), summary("log_interval"));
		assertEquals("30", prefs.getString("log_interval", "30"));
		change("log_interval", "10");
		assertEquals("10" + activity.getString(R.string.SECOND), summary("log_interval"));
		change("log_exec", true);
		// Only on return does the map take the new folder's map as its title, and log_exec starts
		// YamaNaviLog.
		closeSettings();

		assertEquals("B", activity.getTitle().toString());
		assertNotNull(activity.findViewById(R.id.yamanaviview));
		assertEquals(YamaNaviLog.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void colourAndWaypointChangesTakeEffectOnTheMap() throws Exception {
		File dir = map("One");
		write(new File(dir, "route.gpx"), "<gpx><rte><rtept " + String.format(LINE, "rtept") + "</rte></gpx>");
		write(new File(dir, "points.wpt"), SUMMIT);
		prefs.edit().putString("name_route", "route.gpx").commit();
		start("One");
		// At start the centre pixel shows the default route_color; choosing 3 shows Blue in the
		// summary, and after return the centre reads 127, 127, 255.
		assertColour(255, 127, 127, centre());
		// With CBwaypoint off, no waypoints are loaded.
		assertNull(YamaNaviView.waypoint_name);
		assertEquals(0, YamaNaviView.Way_Points.size());
		openSettings();

		change("route_color", "3");
		assertEquals("Blue", summary("route_color"));
		change("CBwaypoint", true);
		closeSettings();

		assertColour(127, 127, 255, centre());
		assertEquals(Arrays.asList("Summit"), YamaNaviView.Way_Points);
	}

	// Job 22
	@Test
	public void screenOrientationIsRequested() throws Exception {
		map("One");
		start("One");
		// Each value is stored, shown as its own summary, and after return the activity requests
		// the matching orientation constant.
		String[] values = {"Portrait", "Landscape", "Unspecified"};
		int[] requested = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED};
		for (int i = 0; i < values.length; i++) {
			openSettings();
			change("screen_orient", values[i]);
			assertEquals(values[i], summary("screen_orient"));
			closeSettings();

			assertEquals(values[i], requested[i], activity.getRequestedOrientation());
		}
	}
}
