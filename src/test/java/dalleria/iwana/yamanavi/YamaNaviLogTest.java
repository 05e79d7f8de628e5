/*
 * Starts the logging service from the intent the main screen sends and checks the log file it
 * writes and the GPS request it holds. startLogging must run first, since it sets the service and
 * lm fields that gpsInterval and stopService read. The service writes from its own thread, so
 * results are polled with waitFor.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the track logging service, started from the intent that the main screen sends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YamaNaviLogTest extends YamaNaviTestBase {
	private ServiceController<YamaNaviLog> service;
	private LocationManager lm;

	private void startLogging() throws Exception {
		map("One");
		// A log_interval of "1" shows up as a 1000 ms GPS request in the first test.
		prefs.edit().putBoolean("log_exec", true).putString("log_interval", "1").commit();
		start("One");
		// The service is built from the very intent the activity sent on start.
		Intent intent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(YamaNaviLog.class, intent).create().startCommand(0, 1);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The logging thread ticks in real time: waits up to five seconds for it. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			// Each round also runs pending main-looper tasks, such as location callbacks.
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private long gpsInterval() {
		List<LocationRequest> requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
		// -1 means no GPS request is registered, which is how the service is seen to have stopped
		// its updates.
		return requests.isEmpty() ? -1 : requests.get(0).getIntervalMillis();
	}

	@After
	public void stopService() throws InterruptedException {
		if (service != null) {
			service.destroy();
		}
		// The logging thread ends at its next tick; the next test must not share it.
		Thread.sleep(1500);
	}

	@Test
	public void logsEachFixAsOneRecordAndStopsWhenSwitchedOff() throws Exception {
		startLogging();
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(1000, gpsInterval());

		fix(35.68, 139.71, 1000.5);
		File log = new File(data(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bin");
		// One record is three doubles and a long, 8 + 8 + 8 + 8 = 32 bytes, in a file named by
		// today's date.
		waitFor(() -> log.length() == 32);

		try (DataInputStream in = new DataInputStream(new FileInputStream(log))) {
			assertEquals(139.71, in.readDouble(), 0);
			assertEquals(35.68, in.readDouble(), 0);
			assertEquals(1000.5, in.readDouble(), 0);
			// The stored time is the one fix() set on the location.
			assertEquals(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getTime(), in.readLong());
		}

		service.destroy();
		// Cleared so stopService does not destroy the service a second time.
		service = null;
		assertEquals(app.getString(R.string.STOPMESSAGE), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, gpsInterval());
	}

	@Test
	public void boundClientChangesTheInterval() throws Exception {
		startLogging();
		IMyService client = IMyService.Stub.asInterface(service.get().onBind(new Intent(app, YamaNaviLog.class)));

		// The bound client's "500" becomes a 500 ms request, set without restarting the service.
		client.setMessage("500");

		waitFor(() -> gpsInterval() == 500);
	}
}
