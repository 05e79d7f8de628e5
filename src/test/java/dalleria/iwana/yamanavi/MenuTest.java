/*
 * Exercises each main-menu item by writing map and data files, starting the activity, then opening
 * the item's dialog and choosing or confirming entries. The checks look at what remains: stored
 * preferences, files in the data folder, started intents and services, and the colour of the
 * screen's centre pixel. Dated file lists come newest first, the order FileNameComparator gives.
 * The tests that depend on the current day build their file names with today(). Where the data
 * folder has nothing to pick, a warning takes the list's place.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 10 to 20: the main screen's menu items and their dialogs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends YamaNaviTestBase {

	/**
	 * Today's date as yyyyMMdd in the default time zone, the stem of today's log and memo files; a
	 * test that runs across midnight can see two different days.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	// Job 10
	@Test
	public void routeMenuDrawsTheChosenRouteInItsOwnColour() throws Exception {
		File dir = map("One");
		// a.gpx is a bare route with no colour tags, so it is drawn in the route_color preference;
		// b.gpx is a track carrying its own line colour and width.
		write(new File(dir, "a.gpx"), "<gpx><rte><rtept " + String.format(LINE, "rtept") + "</rte></gpx>");
		write(new File(dir, "b.gpx"), "<gpx><line_color>00ff00</line_color><line_size>3</line_size>"
				+ "<trk><trkseg><trkpt " + String.format(LINE, "trkpt") + "</trkseg></trk></gpx>");
		prefs.edit().putString("route_color", "7").commit();
		start("One");
		String none = activity.getString(R.string.NODISP);

		AlertDialog routes = menu(R.id.menu_route);
		assertEquals(none, items(routes)[0]);
		// The two route names are sorted before comparing, so the check does not depend on the
		// order the dialog lists them in.
		assertEquals(Arrays.asList("a.gpx", "b.gpx"), Arrays.asList(items(routes)).subList(1, 3).stream().sorted().toList());
		choose(routes, "a.gpx");
		// The centre pixel is the line colour mixed about half with the white map: b.gpx's 00ff00
		// gives 127, 255, 127, and the no-display entry leaves plain white.
		assertColour(127, 127, 127, centre());

		choose(menu(R.id.menu_route), "b.gpx");
		assertEquals("b.gpx", prefs.getString("name_route", null));
		assertColour(127, 255, 127, centre());

		choose(menu(R.id.menu_route), none);
		assertColour(255, 255, 255, centre());
	}

	// Job 11
	@Test
	public void mapMenuLoadsAnotherMapAndResetsRouteAndDestination() throws Exception {
		File a = map("A");
		write(new File(a, "points.wpt"), SUMMIT);
		write(new File(a, "a.gpx"), "<gpx/>");
		map("B");
		prefs.edit().putBoolean("CBwaypoint", true).putString("name_route", "a.gpx").commit();
		start("A");
		choose(menu(R.id.menu_destination), "Summit");

		// Switching maps sets the title and dir_map and drops folder A's route and destination, so
		// nothing from the old map survives.
		AlertDialog maps = menu(R.id.menu_map);
		assertArrayEquals(new String[] {"A", "B"}, items(maps));
		choose(maps, "B");

		assertEquals("B", activity.getTitle().toString());
		assertEquals("B", prefs.getString("dir_map", null));
		assertEquals(activity.getString(R.string.NODISP), prefs.getString("name_route", null));
		assertNull(YamaNaviView.waypoint_name);
	}

	// Job 12
	@Test
	public void trackLogMenuListsLogsNewestFirstAndDrawsTheChosenOne() throws Exception {
		map("One");
		// Log records are longitude, latitude, altitude and time. The second log runs east along
		// N35.68 from E139.71 to E139.75, through the map centre at E139.73, so it colours the
		// centre pixel; the first lies on the west edge and leaves it white.
		writeLog(new File(data(), "20240101.bin"), new double[][] {{139.70, 35.70, 0, 0}, {139.70, 35.69, 0, 0}});
		writeLog(new File(data(), "20240102.bin"), new double[][] {{139.71, 35.68, 0, 0}, {139.75, 35.68, 0, 0}});
		start("One");
		assertColour(255, 255, 255, centre());

		AlertDialog logs = menu(R.id.menu_logdisp);
		// The no-display and today entries come first, then the dated logs newest first.
		assertArrayEquals(new String[] {activity.getString(R.string.NODISP), activity.getString(R.string.TODAY),
				"20240102.bin", "20240101.bin"}, items(logs));
		choose(logs, "20240102.bin");

		assertEquals("20240102.bin", prefs.getString("log_disp", null));
		assertColour(127, 127, 255, centre());
	}

	@Test
	public void recordsPastTenThousandPointsKeepTheirTimeAgainstTheGpsFix() throws Exception {
		map("One");
		File log = new File(data(), today() + ".bin");
		// Ten thousand records share one array with time 1; the log is then replaced by one record
		// with time 2 at E139.75. After the redraw the current longitude must still be the fix's
		// E139.72, so that record does not take the place of the fix.
		double[][] old = new double[10000][];
		Arrays.fill(old, new double[] {139.75, 35.68, 0, 1});
		writeLog(log, old);
		prefs.edit().putBoolean("current_place", true).putString("log_disp", app.getString(R.string.TODAY)).commit();
		start("One");
		fix(35.683, 139.72, 1500);
		draw();

		writeLog(log, new double[][] {{139.75, 35.68, 0, 2}});
		draw();

		assertEquals(139.72, YamaNavi.mCurrent_x, 0);
	}

	// Job 13
	@Test
	public void memoAddAppendsOneLineAMemo() throws Exception {
		map("One");
		start("One");

		// The second memo contains a line break, which the file keeps on one line by writing it as
		// a slash.
		for (String memo : new String[] {"Lunch at the hut", "Rain\nfrom noon"}) {
			AlertDialog dialog = menu(R.id.menu_memo_add);
			((EditText) shadowOf(dialog).getView()).setText(memo);
			ok(dialog);
		}

		List<String> lines = lines(new File(data(), today() + ".txt"));
		assertEquals(2, lines.size());
		// Each line starts with a yyyy-MM-dd-HH:mm:ss stamp followed by >.
		String stamp = "\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}>";
		assertTrue(lines.get(0), lines.get(0).matches(stamp + "Lunch at the hut"));
		assertTrue(lines.get(1), lines.get(1).matches(stamp + "Rain/from noon"));
	}

	// Job 14
	@Test
	public void memoDisplayListsTheChosenFileWithoutDates() throws Exception {
		map("One");
		write(new File(data(), "20240101.txt"), "2024-01-01-08:00:00>Start\n");
		// The later file holds a stamped line, an empty line, an unstamped line and a stamped line
		// whose slash stands for a line break.
		write(new File(data(), "20240102.txt"), "2024-01-02-09:15:00>Summit\n\nhut\n2024-01-02-10:00:00>Lunch/at the hut\n");
		start("One");

		AlertDialog files = menu(R.id.menu_memo_disp);
		assertArrayEquals(new String[] {"20240102.txt", "20240101.txt"}, items(files));
		choose(files, "20240102.txt");

		// The memo list is started for a result; its intent is replayed into a new
		// YamaNaviMemoList to inspect what it shows.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		YamaNaviMemoList memo = Robolectric.buildActivity(YamaNaviMemoList.class, intent).setup().get();
		// The title is the file's date in angle brackets. Stamped lines lose their date part but
		// keep the time, and empty and unstamped lines appear as they are.
		assertEquals("<20240102>", memo.getTitle().toString());
		ListView list = (ListView) memo.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("09:15:00>Summit", list.getAdapter().getItem(0));
		assertEquals("", list.getAdapter().getItem(1));
		assertEquals("hut", list.getAdapter().getItem(2));
		assertEquals("10:00:00>Lunch/at the hut", list.getAdapter().getItem(3));
	}

	// Job 15
	@Test
	public void gpxConversionWritesATrackPointARecord() throws Exception {
		map("One");
		// Times are epoch milliseconds: 1704067200000 is the asserted 2024-01-01T00:00:00Z, and
		// the second record is 60000 ms, one minute, later.
		writeLog(new File(data(), "20240101.bin"), new double[][] {
				{139.71, 35.68, 1000.5, 1704067200000.0}, {139.72, 35.69, 1010.0, 1704067260000.0}});
		writeLog(new File(data(), "20240102.bin"), new double[][] {{139.71, 35.68, 0, 0}});
		// 20240102.bin already has a .gpx of the same stem, so it is left out of the list; the
		// others are listed newest first.
		write(new File(data(), "20240102.gpx"), "");
		writeLog(new File(data(), "20240103.bin"), new double[][] {{139.71, 35.68, 0, 0}});
		start("One");

		AlertDialog logs = menu(R.id.menu_gpx);
		assertArrayEquals(new String[] {"20240103.bin", "20240101.bin"}, items(logs));
		AlertDialog confirm = choose(logs, "20240101.bin");
		// The confirmation message starts with the name of the file about to be written.
		assertTrue(message(confirm).startsWith("20240101.gpx"));
		ok(confirm);

		String gpx = String.join("\n", lines(new File(data(), "20240101.gpx")));
		assertTrue(gpx.contains("<name>20240101</name>"));
		assertTrue(gpx.contains("<trkpt lat=\"35.68\" lon=\"139.71\"><ele>1000.5</ele><time>2024-01-01T00:00:00Z</time></trkpt>"));
		assertTrue(gpx.contains("<trkpt lat=\"35.69\" lon=\"139.72\"><ele>1010.0</ele><time>2024-01-01T00:01:00Z</time></trkpt>"));
		// Splitting on <trkpt yields one more piece than there are matches, so 2 means exactly one
		// track point per record.
		assertEquals(2, gpx.split("<trkpt ").length - 1);
	}

	// Job 16
	@Test
	public void sendStartsAChooserWithTheFileAttached() throws Exception {
		map("One");
		write(new File(data(), "20240101.txt"), "2024-01-01-08:00:00>Start\n");
		write(new File(data(), "20240101.gpx"), "<gpx/>");
		write(new File(data(), "20240101.bin"), "");
		start("One");

		AlertDialog files = menu(R.id.menu_mail);
		// The send list holds the .txt and .gpx files but not the .bin; with equal stems, .txt
		// comes before .gpx because names are ordered greatest first.
		assertArrayEquals(new String[] {"20240101.txt", "20240101.gpx"}, items(files));
		ok(choose(files, "20240101.gpx"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent whose stream is a file URI pointing into the
		// data folder.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + data() + "/20240101.gpx"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// Job 17
	@Test
	public void locationDialogShowsTrackPositionAndDestination() throws Exception {
		write(new File(map("One"), "points.wpt"), SUMMIT);
		// The log starts 65 minutes and 5 seconds ago, so elapsed shows 1 h 5 min with the seconds
		// dropped. Its four points step 0.001° north each, 0.003° in all, about 0.33 km.
		long begin = System.currentTimeMillis() - 65 * 60 * 1000 - 5000;
		writeLog(new File(data(), today() + ".bin"), new double[][] {{139.72, 35.680, 0, begin},
				{139.72, 35.681, 0, begin + 1}, {139.72, 35.682, 0, begin + 2}, {139.72, 35.683, 0, begin + 3}});
		prefs.edit().putBoolean("CBwaypoint", true).putBoolean("current_place", true)
				.putString("log_disp", app.getString(R.string.TODAY)).commit();
		start("One");
		fix(35.683, 139.72, 1500);
		draw();
		choose(menu(R.id.menu_destination), "Summit");

		AlertDialog dialog = menu(R.id.menu_location);

		String text = ((TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("Start: " + new SimpleDateFormat("HH.mm.ss [MM/dd]").format(begin)));
		assertTrue(text, text.contains("Elapsed: 1 h 5 min"));
		assertTrue(text, text.contains("Distance: 0.33km"));
		// 35.683° gives 40' and 0.98' = 58.80"; this dialog separates degrees with an apostrophe,
		// unlike the toolbar.
		assertTrue(text, text.contains("Latitude: 35'40'58.80"));
		assertTrue(text, text.contains("Longitude: 139'43'12.00"));
		assertTrue(text, text.contains("Altitude: 1500.0m"));
		assertTrue(text, text.contains("Name: Summit"));
		// From the fix at N35.683 to Summit at N35.69 on the same longitude, 0.007° of latitude is
		// about 0.78 km.
		assertTrue(text, text.contains("Distance: 0.78km"));
		assertTrue(text, text.matches("(?s).*Bearing: \\d+°.*"));
	}

	// Job 18
	@Test
	public void aboutShowsVersionAndFolders() throws Exception {
		map("One");
		start("One");

		String text = ((TextView) shadowOf(menu(R.id.menu_about)).getView()).getText().toString();

		// The text must name the version and both folder paths: home for maps and data() for logs
		// and memos.
		assertTrue(text, text.contains("Version 1.0"));
		assertTrue(text, text.contains("Map folder: " + home.getPath()));
		assertTrue(text, text.contains("Data folder: " + data().getPath()));
	}

	// Job 19
	@Test
	public void deleteRemovesTheChosenFileAfterConfirmation() throws Exception {
		map("One");
		File memo = new File(data(), "20240101.txt");
		write(memo, "2024-01-01-08:00:00>Start\n");
		start("One");

		// Choosing a file only opens a confirmation, and the file stays until OK is pressed.
		AlertDialog confirm = choose(menu(R.id.menu_delete), "20240101.txt");
		assertTrue(memo.exists());
		ok(confirm);

		assertFalse(memo.exists());
	}

	@Test
	public void emptyDataFolderGivesWarnings() throws Exception {
		map("One");
		start("One");

		// Each of these items warns on an empty data folder; the GPX and send items share one
		// message.
		assertEquals(activity.getString(R.string.MEMO_WARNING), message(menu(R.id.menu_memo_disp)));
		assertEquals(activity.getString(R.string.GPX_WARNING), message(menu(R.id.menu_gpx)));
		assertEquals(activity.getString(R.string.GPX_WARNING), message(menu(R.id.menu_mail)));
		assertEquals(activity.getString(R.string.DELETE_WARNING), message(menu(R.id.menu_delete)));
	}

	// Job 20
	@Test
	public void exitClearsLoggingStopsTheServiceAndFinishes() throws Exception {
		map("One");
		// log_exec is set and the logging service marked as running before start, so exit has
		// logging to stop.
		prefs.edit().putBoolean("log_exec", true).commit();
		loggingServiceRuns();
		start("One");

		ok(menu(R.id.menu_exit));

		// Confirming exit clears log_exec, stops YamaNaviLog and finishes the activity.
		assertFalse(prefs.getBoolean("log_exec", true));
		assertEquals(YamaNaviLog.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
