/*
 * Starts the main screen on the map folder named in dir_map and checks what it shows and which
 * service it starts or stops. A folder with a .dat file opens the map view, and one without it
 * opens the alarm screen with an error toast.
 */
package dalleria.iwana.yamanavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start on the stored map folder, the alarm screen, the tracking service. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YamaNaviStartTest extends YamaNaviTestBase {

	@Test
	public void opensStoredMapFolderAndStartsLogging() throws Exception {
		map("Alps");
		// With log_exec on, the start sends the logging service an intent.
		prefs.edit().putBoolean("log_exec", true).commit();

		start("Alps");

		assertEquals("Alps", activity.getTitle().toString());
		assertNotNull(activity.findViewById(R.id.yamanaviview));
		assertNull(activity.findViewById(R.id.alarm_alarm2));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(YamaNaviLog.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void folderWithoutDatShowsAlarmScreen() throws Exception {
		new java.io.File(home, "Empty").mkdirs();

		start("Empty");

		assertNotNull(activity.findViewById(R.id.alarm_alarm2));
		assertNull(activity.findViewById(R.id.yamanaviview));
		assertEquals(activity.getString(R.string.PROPATY_ERROR1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void runningServiceStopsWhenLoggingIsOff() throws Exception {
		map("Alps");
		// log_exec is left unset while the service is listed as running, so the start must stop it
		// and start nothing.
		loggingServiceRuns();

		start("Alps");

		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(YamaNaviLog.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
