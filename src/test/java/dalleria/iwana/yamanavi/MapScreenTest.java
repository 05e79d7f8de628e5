/*
 * Drives the map activity as a user would, then checks what it leaves behind. It dispatches key,
 * touch and two-finger events, clicks buttons and menu items, and feeds sensor readings and GPS
 * fixes. The checks cover drawn pixels, the scale readout on button_return, and the static view
 * centre in YamaNaviView.x_view and y_view. Each test first calls map and start, so the private
 * helpers here only act on an activity that is already running. Positions are map pixels: on the
 * 600 by 400 map the view starts at 300, 200, and the corner N35.70 E139.70 with 10000 pixels a
 * degree gives every expected coordinate.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** Jobs 2 to 9: the map screen, driven by its buttons, keys, touches, menu and the GPS. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest extends YamaNaviTestBase {

	/**
	 * Waypoint text with a header line, SUMMIT's line and a Hut waypoint at N35.675 E139.745,
	 * which the jump test expects at x (139.745 - 139.70) × 10000 = 450 and y (35.70 - 35.675) ×
	 * 10000 = 250.
	 */
	private static final String WPT = "H  waypoints\n"
			+ SUMMIT
			+ "W  WP002  N35.675000 E139.745000 15-DEC-26 10:00:00 0 Hut\n";

	/**
	 * Half the map view's width when x is true, else half its height. Twice this is how far one
	 * arrow button moves the map, and the corner jumps stay this far from each map edge.
	 */
	private double half(boolean x) {
		View view = activity.findViewById(R.id.yamanaviview);
		return (x ? view.getWidth() : view.getHeight()) / 2.0;
	}

	private void click(int id) {
		((Button) activity.findViewById(id)).performClick();
	}

	/**
	 * A press and a release are both sent, so a handler acting on either half of the stroke sees
	 * it.
	 */
	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Down time and event time are both 0, so the events of one gesture differ only in action and
	 * position.
	 */
	private void touch(int action, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Two fingers, one above the other, the given distance apart. */
	private void twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 160;
			// Both pointers are at x 160, pointer 0 at y 200 and pointer 1 spread pixels below it,
			// so their distance is exactly spread.
			coords[i].y = 200 + i * spread;
		}
		// The count is 2 and the meta, button, device, edge, source and flag fields are 0 with
		// precisions of 1; the pointer index must already be shifted into action by the caller.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A second finger comes down, the two move from one spread to the other, and both lift. */
	private void twoFingerGesture(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		// Index 1 in the pointer-index bits says the second pointer went down at the starting
		// spread; the lift after it reports the new spread, so the handler sees one change from
		// from to to.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		touch(MotionEvent.ACTION_UP, 160, 200);
	}

	/**
	 * The return button's text doubles as the scale readout, e.g. 2/1 after one zoom in and 1/2
	 * after one zoom out.
	 */
	private String label() {
		return ((Button) activity.findViewById(R.id.button_return)).getText().toString();
	}

	private String toolbar(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Job 2
	@Test
	public void oneImageDraws() throws Exception {
		// The property lines are two tile counts, the north-west corner, the south-east corner and
		// the tile size, and they match the counts, size and single colour passed after them.
		map("One", "1\n1\n35.70\n139.70\n35.66\n139.76\n600\n400\n", 1, 1, 600, 400, 0xFF336699);
		start("One");

		Bitmap screen = draw();

		// The view starts centred on the map, so the middle pixel of the drawn screen lies inside
		// the one image.
		assertEquals(0xFF336699, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
	}

	@Test
	public void tilesDrawRowByRow() throws Exception {
		int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};
		// Four 200 by 150 tiles in a 2 by 2 grid make a 400 by 300 map, with the colours listed
		// row by row.
		map("Tiles", "2\n2\n35.70\n139.70\n35.66\n139.76\n200\n150\n", 2, 2, 200, 150, colours);
		start("Tiles");

		Bitmap screen = draw();

		// The view starts at the map centre, where all four tiles meet, so 5 pixels up-left hits
		// the first tile, up-right the second, down-left the third and down-right the fourth.
		int cx = screen.getWidth() / 2;
		int cy = screen.getHeight() / 2;
		assertEquals(colours[0], screen.getPixel(cx - 5, cy - 5));
		assertEquals(colours[1], screen.getPixel(cx + 5, cy - 5));
		assertEquals(colours[2], screen.getPixel(cx - 5, cy + 5));
		assertEquals(colours[3], screen.getPixel(cx + 5, cy + 5));
	}

	@Test
	public void badPropertyFilesShowTheirErrors() throws Exception {
		// Each case is a folder name, the property text and the tile counts; the images are all 4
		// by 4 and white. Word has a non-number count, Huge a 4000 by 3000 tile, BigTile two 1200
		// by 1000 tiles, Flipped swapped longitudes and Upside swapped latitudes.
		String[][] cases = {
			{"Word", "1\none\n35.70\n139.70\n35.66\n139.76\n600\n400\n", "1", "1"},
			{"Huge", "1\n1\n35.70\n139.70\n35.66\n139.76\n4000\n3000\n", "1", "1"},
			{"BigTile", "2\n1\n35.70\n139.70\n35.66\n139.76\n1200\n1000\n", "2", "1"},
			{"Flipped", "1\n1\n35.70\n139.76\n35.66\n139.70\n600\n400\n", "1", "1"},
			{"Upside", "1\n1\n35.66\n139.70\n35.70\n139.76\n600\n400\n", "1", "1"},
		};
		// Parallel to cases: the parse error, then the size error for both big maps, then the
		// corner-order error for both swapped pairs.
		int[] errors = {R.string.PROPATY_ERROR1, R.string.PROPATY_ERROR2, R.string.PROPATY_ERROR2,
				R.string.PROPATY_ERROR3, R.string.PROPATY_ERROR3};
		for (int i = 0; i < cases.length; i++) {
			map(cases[i][0], cases[i][1], Integer.parseInt(cases[i][2]), Integer.parseInt(cases[i][3]), 4, 4, 0xFFFFFFFF);
			start(cases[i][0]);

			// Every failing start must toast its error and put the alarm_alarm2 view on screen.
			assertEquals(cases[i][0], activity.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			assertNotNull(cases[i][0], activity.findViewById(R.id.alarm_alarm2));
		}
		// After the last failed load, a spread gesture must leave the scale as it was, so zooming
		// does nothing on a screen showing an error.
		double scale = YamaNaviView.getScale();
		twoFingerGesture(40, 120);
		assertEquals(scale, YamaNaviView.getScale(), 0);
	}

	// Job 3
	@Test
	public void dragKeysAndButtonsMoveTheMap() throws Exception {
		map("One");
		start("One");
		draw();
		assertEquals(300, YamaNaviView.x_view, 1e-9);
		assertEquals(200, YamaNaviView.y_view, 1e-9);

		// Dragging 30 right and 20 down moves the map with the finger, so the centre point moves
		// the other way: 300 - 30 = 270 and 200 - 20 = 180.
		touch(MotionEvent.ACTION_DOWN, 160, 220);
		touch(MotionEvent.ACTION_MOVE, 190, 240);
		touch(MotionEvent.ACTION_UP, 190, 240);
		assertEquals(270, YamaNaviView.x_view, 1e-9);
		assertEquals(180, YamaNaviView.y_view, 1e-9);

		// One D-pad press moves 20 density-independent pixels, converted here to device pixels.
		// Each key is checked against the value before it, so left and then right twice ends one
		// step right of 270.
		double step = 20 * activity.getResources().getDisplayMetrics().density;
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(270 - step, YamaNaviView.x_view, 1e-9);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(270 + step, YamaNaviView.x_view, 1e-9);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(180 - step, YamaNaviView.y_view, 1e-9);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(180 + step, YamaNaviView.y_view, 1e-9);

		// Arrow buttons move a whole view width or height, twice half; right and then left twice
		// ends one full width left of x.
		double x = YamaNaviView.x_view;
		double y = YamaNaviView.y_view;
		click(R.id.ButtonRight);
		assertEquals(x + 2 * half(true), YamaNaviView.x_view, 1e-9);
		click(R.id.ButtonLeft);
		click(R.id.ButtonLeft);
		assertEquals(x - 2 * half(true), YamaNaviView.x_view, 1e-9);
		click(R.id.ButtonDown);
		assertEquals(y + 2 * half(false), YamaNaviView.y_view, 1e-9);
		click(R.id.ButtonUp);
		click(R.id.ButtonUp);
		assertEquals(y - 2 * half(false), YamaNaviView.y_view, 1e-9);
	}

	// Job 4
	@Test
	public void volumeKeysStepThroughTheScalesAndReturnGoesBack() throws Exception {
		map("One");
		start("One");
		// Three presses of volume up reach 3/1 and the third press stays there, so 3/1 is the top
		// step.
		assertEquals("1/1", label());

		String[] up = {"2/1", "3/1", "3/1"};
		for (String expected : up) {
			key(KeyEvent.KEYCODE_VOLUME_UP);
			assertEquals(expected, label());
		}
		// At 3/1 the centre point scales with the map: 300 × 3 = 900.
		assertEquals(900, YamaNaviView.x_view, 1e-9);
		// Going down passes 1/1 to 1/2 and 1/4, and the fifth press stays at 1/4, the bottom step;
		// map_width is then 600 × 0.25 = 150.
		String[] down = {"2/1", "1/1", "1/2", "1/4", "1/4"};
		for (String expected : down) {
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
			assertEquals(expected, label());
		}
		assertEquals(0.25, YamaNaviView.getScale(), 0);
		assertEquals(150, YamaNaviView.map_width, 1e-9);

		// Return restores scale, centre and map width to their 1/1 values from any zoom.
		click(R.id.button_return);

		assertEquals("1/1", label());
		assertEquals(1.0, YamaNaviView.getScale(), 0);
		assertEquals(300, YamaNaviView.x_view, 1e-9);
		assertEquals(600, YamaNaviView.map_width, 1e-9);
	}

	@Test
	public void spreadZoomsInAndPinchZoomsOut() throws Exception {
		map("One");
		start("One");

		// A spread from 40 to 120 pixels is one step in and the pinch back is one step out; the
		// centre then being 300 again shows the round trip does not drift.
		twoFingerGesture(40, 120);
		assertEquals("2/1", label());

		twoFingerGesture(120, 40);
		assertEquals("1/1", label());
		assertEquals(300, YamaNaviView.x_view, 1e-9);
	}

	// Job 5
	@Test
	public void scaleGridButtonSwitchesTheGrid() throws Exception {
		map("One");
		start("One");
		Bitmap plain = draw();

		// ButtonSC3 toggles a grid: the drawing differs while it is on and matches the first
		// drawing pixel for pixel once it is off again.
		click(R.id.ButtonSC3);
		Bitmap grid = draw();
		click(R.id.ButtonSC3);

		assertFalse(plain.sameAs(grid));
		assertTrue(plain.sameAs(draw()));
	}

	// Job 6
	@Test
	public void compassShowsTheHeadingFromTheSensors() throws Exception {
		map("One");
		start("One");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The two sensors are added before ButtonSC1 is clicked, so the activity can find them and
		// register its listeners when the compass opens.
		shadow.addSensor(accelerometer);
		shadow.addSensor(magnetic);
		View compass = activity.findViewById(R.id.compass);
		assertEquals(View.GONE, compass.getVisibility());

		click(R.id.ButtonSC1);

		assertEquals(View.VISIBLE, compass.getVisibility());
		assertTrue(shadow.hasListener(activity, accelerometer));
		assertTrue(shadow.hasListener(activity, magnetic));
		// Lying flat, magnetic north to the upper left: the top of the device points north-east.
		float[][] readings = {{0, 0, 9.81f}, {-20, 20, -40}, {0, 0, 9.81f}};
		Sensor[] from = {accelerometer, magnetic, accelerometer};
		for (int i = 0; i < readings.length; i++) {
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(from[i]).setValues(readings[i]).setTimestamp(i).build());
		}
		// mDegree is read only after all three events, and the 1° tolerance absorbs rounding in
		// the heading.
		assertEquals(45, YamaNavi.mDegree, 1);

		// DPAD_CENTER hides the compass and unregisters every listener of the activity; a second
		// press shows it again.
		key(KeyEvent.KEYCODE_DPAD_CENTER);

		assertEquals(View.GONE, compass.getVisibility());
		assertFalse(shadow.hasListener(activity));

		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, compass.getVisibility());
	}

	// Job 7
	@Test
	public void gpsFixFillsToolbarAndCentresTheMap() throws Exception {
		map("One");
		// With current_place on, a fix is shown in the toolbar and centres the view on its
		// position.
		prefs.edit().putBoolean("current_place", true).commit();
		start("One");
		draw();

		// 35.69° is 35° plus 0.69 × 60 = 41.4', i.e. 41' 24.00", and 139.72° is 139° 43' 12.00";
		// an altitude of 1234.6 shows as A1234, cut off rather than rounded.
		fix(35.69, 139.72, 1234.6);

		assertEquals("35°41'24.00  139°43'12.00  A1234", toolbar(R.id.current));
		// The fix lands at x (139.72 - 139.70) × 10000 = 200 and y (35.70 - 35.69) × 10000 = 100.
		draw();
		assertEquals(200, YamaNaviView.x_view, 1e-6);
		assertEquals(100, YamaNaviView.y_view, 1e-6);

		// After a button moves the view, ButtonSC2 has the next fix centre x on 200 again; the
		// action_center menu item does the same for y after ButtonDown.
		click(R.id.ButtonRight);
		click(R.id.ButtonSC2);
		fix(35.69, 139.72, 1234.6);
		draw();
		assertEquals(200, YamaNaviView.x_view, 1e-6);

		click(R.id.ButtonDown);
		shadowOf(activity).clickMenuItem(R.id.action_center);
		fix(35.69, 139.72, 1234.6);
		draw();
		assertEquals(100, YamaNaviView.y_view, 1e-6);
	}

	@Test
	public void fixOffTheMapQueuesTheWarning() throws Exception {
		map("One");
		prefs.edit().putBoolean("current_place", true).commit();
		start("One");

		// N35.80 E139.90 is outside the map's N35.66 to N35.70, E139.70 to E139.76 box. With a
		// draw between two such fixes, the warning dialog must be showing after the second one.
		fix(35.80, 139.90, 0);
		draw();
		fix(35.80, 139.90, 0);

		AlertDialog warning = latestDialog();
		assertNotNull(warning);
		assertEquals(activity.getString(R.string.WARRNING), shadowOf(warning).getTitle().toString());
		assertEquals(activity.getString(R.string.OUTOFRANGE), message(warning));
	}

	// Job 8
	@Test
	public void destinationIsPickedShownAndReset() throws Exception {
		write(new File(map("One"), "points.wpt"), WPT);
		// With CBwaypoint on, Way_Points holds the names from the map folder's waypoint file in
		// file order.
		prefs.edit().putBoolean("CBwaypoint", true).putBoolean("current_place", true).commit();
		start("One");
		assertEquals(Arrays.asList("Summit", "Hut"), YamaNaviView.Way_Points);

		AlertDialog pick = menu(R.id.menu_destination);
		// The destination list offers the reset entry first, then the waypoint names.
		assertArrayEquals(new String[] {activity.getString(R.string.TG_reset), "Summit", "Hut"}, items(pick));
		choose(pick, "Summit");
		// Before any fix the distance and bearing are unknown and show as ???.
		assertEquals("Summit >???km  >???°", toolbar(R.id.targetinfo));

		fix(35.68, 139.71, 0);
		// Summit, which the jump test places at x 200, y 100 (N35.69 E139.72), lies from N35.68
		// E139.71 about 1.11 km north and 0.90 km east, giving 1.43 km; the bearing is only
		// checked to be digits.
		assertTrue(toolbar(R.id.targetinfo), toolbar(R.id.targetinfo).matches("Summit >1\\.43km  >\\d+°"));

		choose(menu(R.id.menu_destination), activity.getString(R.string.TG_reset));
		assertEquals("", toolbar(R.id.targetinfo));
	}

	@Test
	public void noWaypointsGiveTheWarning() throws Exception {
		map("One");
		prefs.edit().putBoolean("CBwaypoint", true).commit();
		start("One");

		// With CBwaypoint on but no waypoint file, the destination item shows a warning instead of
		// a list.
		assertEquals(activity.getString(R.string.TG_WARNING), message(menu(R.id.menu_destination)));
	}

	// Job 9
	@Test
	public void jumpMenuMovesTheViewWhereEachRowSays() throws Exception {
		File dir = map("One");
		write(new File(dir, "points.wpt"), WPT);
		// The first route point N35.668 E139.705 maps to x 50, y 320 and the last, N35.69 E139.75,
		// to x 500, y 100. The fix that follows, N35.685 E139.71, maps to x 100, y 150.
		write(new File(dir, "route.gpx"), "<gpx><rte><rtept lat=\"35.668\" lon=\"139.705\"/>"
				+ "<rtept lat=\"35.69\" lon=\"139.75\"/></rte></gpx>");
		prefs.edit().putBoolean("CBwaypoint", true).putBoolean("current_place", true)
				.putString("name_route", "route.gpx").commit();
		start("One");
		draw();
		fix(35.685, 139.71, 0);
		draw();
		choose(menu(R.id.menu_destination), "Hut");
		// Half the view size is read after drawing and sets how far the corner rows stay inside
		// the map edges.
		double xh = half(true);
		double yh = half(false);

		// Each row holds a menu entry and the expected x and y. jump1 matches the chosen
		// destination Hut, jump2 and jump3 the route ends, and jump4 the map centre. jump5 to
		// jump8 are the four corners held half a view inside the 600 by 400 map, and jump0 is the
		// fix.
		Object[][] rows = {
			{R.string.jump1, 450.0, 250.0},
			{"Summit", 200.0, 100.0},
			{"Hut", 450.0, 250.0},
			{R.string.jump2, 50.0, 320.0},
			{R.string.jump3, 500.0, 100.0},
			{R.string.jump4, 300.0, 200.0},
			{R.string.jump5, xh, yh},
			{R.string.jump6, xh, 400 - yh},
			{R.string.jump7, 600 - xh, yh},
			{R.string.jump8, 600 - xh, 400 - yh},
			{R.string.jump0, 100.0, 150.0},
		};
		for (Object[] row : rows) {
			// A row names its entry either by a string resource id or by a literal waypoint name.
			String name = row[0] instanceof Integer ? activity.getString((Integer) row[0]) : (String) row[0];
			choose(menu(R.id.menu_jump), name);
			// Each jump is checked after a draw, and each row starts from where the row before it
			// left the view.
			draw();
			assertEquals(name, (Double) row[1], YamaNaviView.x_view, 1e-6);
			assertEquals(name, (Double) row[2], YamaNaviView.y_view, 1e-6);
		}
	}
}
