/*
 * Records GPS fixes into a per-day binary file while the "log_exec" preference is on. Preferences
 * supply the interval in seconds and the work directory, and the current date names the file.
 * Starting or binding the service requests GPS updates, shows the foreground notification once and
 * starts a logging thread. Each interval that thread posts a task to mHandler; the task appends
 * the last known fix when onLocationChanged has flagged one, and re-registers for updates after
 * more than ten intervals without one. The callbacks, the thread, the posted tasks and the binder
 * share state only through static fields.
 */
package dalleria.iwana.yamanavi;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YamaNaviLog extends Service implements LocationListener {

	private static final String TAG = "YamaNaviLog";

	private static String mPath = new String();
	private static boolean mRunning;
	/**
	 * Update and sleep interval in milliseconds; readPreference converts from seconds, but
	 * setMessage stores its value as given.
	 */
	private static long mInterval = 0L;
	private static Handler mHandler = new Handler();
	private static ExecutorService mExecutorService;
	/**
	 * Count of consecutive posted checks that wrote no record; processResetGPS runs once it passes
	 * 10.
	 */
	private static int mEmpty = 0;
	/**
	 * Set by onLocationChanged and cleared after a record is written or GPS is reset.
	 */
	private static boolean mUpdated = false;
	private static LocationManager mLocationManager;
	private static int mNotificationId;
	private static NotificationCompat.Builder mNotification = null;
	private static boolean mLogExec = false;
	/**
	 * Set by setMessage so the logging thread re-registers for updates with the new interval.
	 */
	private static boolean mEvents = false;
	private static String mHome;

	@Override
	public void onCreate() {
		super.onCreate();
		readPreference();
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	private void readPreference() {
		Date date = new Date();
		// One file per day: work_path "logs" gives mPath "logs/" + the 8-digit date + ".bin".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
		String time = sdf.format(date);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mLogExec = pref.getBoolean("log_exec", false);
		// The preference holds seconds as text, so "30" becomes 30000 ms; non-numeric text throws
		// NumberFormatException.
		mInterval = Long.parseLong(
				pref.getString("log_interval", getString(R.string.LOG_INTERVAL))) * 1000L;
		mHome = pref.getString("work_path", "") + "/";
		mPath = mHome + time + ".bin";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KLog.d(TAG, "onStartCommand bingo!");
		readPreference();

		startLocationManager();
		
		KLog.d(TAG, "onStartCommand bingo!22222");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	private void dispStartNotification(){
		if(mLogExec){
			showNotification(this, R.drawable.yamanavi, 
					getString(R.string.STARTMESSAGE1), 
					getString(R.string.STARTMESSAGE2), 
					getString(R.string.STARTMESSAGE3));
		}
	}

	private void startLocationManager() {

		readPreference();	// 設定情報を読み込む

		if(mLogExec){
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, 0, this);
			// mNotification stays non-null until cancelNotification, so repeated starts or binds
			// show it only once.
			if(mNotification == null){
				dispStartNotification();
			}
			// mRunning keeps repeated starts or binds from launching a second logging thread.
			if (!mRunning) {
				processStartThread();
			}
		}else{
			stopLocationManager();
		}
	}

	private void stopLocationManager() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		showToast(this, getString(R.string.STOPMESSAGE));
		// With mRunning false, the logging loop ends after its current sleep and calls stopSelf.
		mRunning = false;
		mExecutorService.shutdown();
	}

	@Override
	public void onDestroy() {
		cancelNotification();
		mRunning = false;
		this.stopLocationManager();
		super.onDestroy();
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	private void showNotification(Context context, int iconID, String ticker,
			String title, String message) {
		YamaNaviTrace("showNotification ~~~~~~~~~~~~~~~~~~~~~~~~");
		mNotificationId = 1;
		Intent intent = new Intent(this, YamaNavi.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		mNotification = new NotificationCompat.Builder(this)
		.setContentIntent(contentIntent).setTicker(ticker)
		.setContentText(message).setContentTitle(title)
		.setOngoing(true).setSmallIcon(iconID)
		.setWhen(System.currentTimeMillis());

		// Notification id 1 is used for every call, so a later call replaces the same
		// notification.
		startForeground(mNotificationId, mNotification.build());
	}

	void cancelNotification() {
		YamaNaviTrace("cancelNotification 1");

		if (mNotification != null) {
			YamaNaviTrace("cancelNotification 1");
			// Passing true also removes the notification from the status bar.
			stopForeground(true);
			mNotification = null;
		}
	}

	private static void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		YamaNaviTrace("LocationChanged");
		mUpdated = true;
	}

	/**
	 * Each record is 32 bytes, big-endian: longitude, latitude and altitude as doubles, then the
	 * fix time as a long. It uses the last known GPS fix, not the location passed to
	 * onLocationChanged. It returns true once the record is written.
	 */
	private boolean processOutput() {
		boolean retval = false;
		if (mLocationManager != null) {
			Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				// Opened in append mode so each write adds one record to the day's file; any I/O
				// error is printed and false is returned.
				try (FileOutputStream fw = new FileOutputStream(mPath, true)) {
					DataOutputStream dos = new DataOutputStream(fw);
					dos.writeDouble(location.getLongitude());
					dos.writeDouble(location.getLatitude());
					dos.writeDouble(location.getAltitude());
					dos.writeLong(location.getTime());
					// Closing the DataOutputStream also closes the underlying FileOutputStream.
					dos.close();
					retval = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retval;
	}

	@Override
	public void onProviderDisabled(String provider) {
		YamaNaviTrace("GPS Disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		YamaNaviTrace("GPS Enabled");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		switch (status) {
		case LocationProvider.AVAILABLE:
			YamaNaviTrace("Available");
			break;
		case LocationProvider.OUT_OF_SERVICE:
			YamaNaviTrace("Out-Of-Service");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			YamaNaviTrace("Temp_Unavailable");
			break;
		}
	}

	void YamaNaviTrace(String msg){
	}

	private void processStartThread() {
		Thread mThread = new Thread() {
			public void run() {


				while (mLogExec && mRunning) {
					// The record is written on mHandler's thread, not on this one.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A flagged update is written; if the write fails, mEmpty still grows
							// but the reset check below is not reached.
							if (mUpdated) {
								if (processOutput()) {
									mUpdated = false;
									mEmpty = 0;
								} else {
									++mEmpty;
								}
							} else {
								++mEmpty;
								// no fix for too long: restart GPS updates
								if (mEmpty > 10) {
									processResetGPS();
									mUpdated = false;
									mEmpty = 0;
								}
							}
						}
					});

					try {
						// Applies an interval received through setMessage before the next sleep.
						if(mEvents){
							processResetGPS();
						}
						// An interruption or any other exception is ignored and the loop
						// continues.
						sleep(mInterval);
					} catch (Exception e) {
					}
				}
				mRunning = false;
				stopSelf();
			}
		};
		mRunning = true;
		mThread.start();
	}

	private void processResetGPS() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			// The logging thread has no Looper, so updates are delivered on mHandler's.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, 0, this, mHandler.getLooper());
			// Clearing the flag makes the re-registration happen once per setMessage call.
			mEvents = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		YamaNaviTrace("onBind  has been strted !!!!!!!");

		// Binding starts logging just as onStartCommand does.
		startLocationManager();
		return IMyServiceBinder;
	}

	// IMyServiceインターフェースの実装
	private final IMyService.Stub IMyServiceBinder = new IMyService.Stub() {
		@Override
		public void setMessage(String msg) throws RemoteException {
			YamaNaviTrace("BIND Message=" + msg);
			// The message is parsed as milliseconds, and a non-numeric message throws
			// NumberFormatException.
			mInterval = Long.parseLong(msg);
			mEvents = true;
		}
	};
}
