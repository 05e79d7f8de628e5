/*
 * Runs the main screen of a map navigator. It loads a map folder's property file and image into
 * the static state of YamaNaviView, then feeds that view GPS fixes, compass headings, touches,
 * keys and menu choices, redrawing after each one. Preferences read in readPreference are held in
 * static fields. The settings screen and the map, route and track-log pickers write new values,
 * then reload the map, route table or drawing properties only when the value they depend on
 * changed. When the map cannot be loaded, an error layout replaces the map and alarm_flag sends
 * key and touch input to default handling. Menu actions also append memo text files, convert
 * binary track logs to GPX, mail or delete files in the app's external files folder, and start or
 * stop the YamaNaviLog service.
 */
package dalleria.iwana.yamanavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own location and sensor listener, so both system managers call back into this
 * activity. Most state is static and is shared with YamaNaviView and other classes through the
 * static getters near the end.
 */
public class YamaNavi extends Activity implements LocationListener, SensorEventListener {
	static final String TAG = "YamaNavi";
	
	private SensorManager mSensorManager;
	private View mYamaNaviView;
	/**
	 * Compass overlay. startSensor shows it, stopSensor hides it, and onSensorChanged redraws it
	 * each time a heading is computed.
	 */
	private View mYamaNaviCompass;
    Button mButtonSC1;
    Button mButtonSC2;
    Button mButtonSC3;
    Button mReturnButton;
    Button mButtonUp;
    Button mButtonDown;
    Button mButtonRight;
    Button mButtonLeft;
    Button mButtonHead;
    TextView mTextTarget;
	TextView mTextCurrent;
    /**
     * Set when a listener is registered for that sensor type. stopSensor unregisters only when at
     * least one of the two is true, then clears both.
     */
    boolean mIsMagSensor = false;
    boolean mIsAccSensor = false;
    /**
     * Number of sensor events skipped between heading updates. onSensorChanged recomputes only
     * when mCompassCount has reached this value, so one event in every 41 produces a heading.
     */
    static final int COMPASS_COUNT = 40;
    /**
     * Length of a 4x4 matrix, a size that SensorManager.getRotationMatrix and
     * remapCoordinateSystem both accept.
     */
    static final int MATRIX_SIZE = 16;
    private int mCompassCount = 0;
    /**
     * Latest raw readings, copied out of the sensor events. A heading is computed only once both
     * arrays are non-null.
     */
    private float[] mAccelerometerValues;
    private float[] mMagneticValues;
    /**
     * Subtracted from each computed heading. It is set when the compass starts and read by other
     * classes through get_declination.
     */
    private static float mDeclination = 0;
    private GeomagneticField mGeomagnetic;
    // 画面密度
	public static float mDensity;

	// ＋＋＋＋＋preferenceで選ぶパス＋＋＋＋＋＋＋＋＋＋＋＋
	private static String pref_DirHome = "";
    /**
     * Map folder name under pref_DirHome. It is also shown as the activity title.
     */
    private static String pref_DirMap = "";    
    /**
     * Route file name, or the NODISP string when no route is drawn.
     */
    private static String pref_RouteName = "" ;
    /**
     * When false, startGPS removes any location request and the status line stays empty.
     */
    private static boolean pref_CurrentPoint = false;
    private static boolean pref_WayPoint = false;
    /**
     * Track log to draw: the NODISP string, the TODAY string, or a log file name offered by
     * getLogList.
     */
    private static String pref_LogDisp;
    /**
     * Whether the YamaNaviLog service should run. Its value before and after the settings screen
     * is compared to decide whether to start or stop the service.
     */
    private static boolean pref_LogExec = false;

    /**
     * Expected to be Unspecified, Portrait or Landscape, the three strings setScreenOrient
     * matches.
     */
    private static String pref_ScreenOrient;
    
	/**
	 * True when a track log is chosen. Other classes read it through check_tracklog_disp together
	 * with mLog_path.
	 */
	private static boolean tracklog_disp = false;
	/**
	 * Property file path from YamaNaviView.getPathProperty, or null when none was found.
	 */
	private static String mPath_dat = "";
	/**
	 * Image path of the last loaded map. readMapImage keeps it so it can tell whether the map
	 * actually changed.
	 */
	private static String mPath_map = null;
	private static String mLog_path = null;
	/**
	 * True only after readMapImage has fully succeeded. refreshScreen does nothing until then,
	 * because the map views exist only after initializeScreen.
	 */
	private static boolean mapImage = false;
	/**
	 * String resource ids of a pending title and message, set from outside through set_emsg; zero
	 * means nothing is pending. They are shown and cleared in initializeScreen or
	 * onLocationChanged, and also cleared on start and stop.
	 */
	private static int emsg1 = 0;
	private static int emsg2 = 0;
	/**
	 * True while the error layout from alarmScreen is shown; initializeScreen clears it. Key and
	 * touch handlers fall back to default handling while it is set, because the map layout is not
	 * on screen then.
	 */
	private static boolean alarm_flag = true;

	// ＋＋＋＋＋保存先パス＋＋＋＋＋＋＋＋＋＋＋＋
	private static String mMainPath;

 	//#######方位########
	public static float mDegree = 0; 
	/**
	 * Last GPS fix in decimal degrees (x is longitude, y is latitude) and altitude in metres,
	 * written by onLocationChanged and read by the status line.
	 */
	public static double mCurrent_x = 0;
	public static double mCurrent_y = 0;
	public static double mCurrent_a = 0;
	/**
	 * Wall-clock time of the last fix, in milliseconds.
	 */
	long mCurrent_t = 0;
	public static double mCompassLockDegree = 0;
	public static boolean mCompassLock = false;
	
	//#######GPS#######
    boolean mGpsStatus = false;
	/**
	 * Non-null exactly while location updates are requested. startGPS requests updates only when
	 * it is null, and both stop paths remove the request and reset it to null.
	 */
	private static LocationManager lm;
	/**
	 * Drawing preferences kept as strings and passed unchanged to YamaNaviView.setProperty by
	 * setupProperty.
	 */
	private static String pref_CurrentColor;
    private static String pref_CurrentWidth;
    private static String pref_TargetColor;
    private static String pref_TargetWidth;
 
    private static String pref_TracklogColor;
    private static String pref_TracklogSize;
    private static String pref_RouteColor;
    private static String pref_RouteSize;
    private static String pref_FontColor;
    private static String pref_FontSize;
    
    /**
     * Order matters here. The storage path and preferences must be in place before
     * processMapChanged reads the map folder and before processTrackLog decides whether the log
     * service runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.d(TAG, "onCreate");
        // Screen density is handed to the view so its font size can scale with the display.
        mDensity = getWindow().getWindowStyle().getResources().getDisplayMetrics().density;
        YamaNaviView.setFontSize(mDensity);
	  	// ファイル保存先の設定
        saveInterFilePath();
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        
        readPreference();
        
        // Loads the map and builds the main layout, or shows the error layout if loading fails.
        processMapChanged();
        // Starts or stops the log service to match the log_exec preference.
        processTrackLog();        
    }

	/**
	 * Each time the activity becomes visible, it reapplies the orientation preference and the
	 * title and drops any pending message.
	 */
	@Override
    protected void onStart(){
		super.onStart();
        KLog.d(TAG, "onStarte");
		
		//設定をプリファレンス。スクリーンオリエントから読む
		setScreenOrient(pref_ScreenOrient);
	        
	    setTitle(pref_DirMap);
        emsg1 = 0;
        emsg2 = 0;
    } 
    
    /**
     * Redraws when the activity returns after being stopped. refreshScreen does nothing if no map
     * is loaded.
     */
    @Override
    protected void onRestart(){
        KLog.d(TAG, "onRestart");
		super.onRestart();
		refreshScreen();
	}
	
	/**
	 * The track log path is recomputed on every resume, so a TODAY choice follows the current
	 * date.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		KLog.d(TAG, "onResume");
		
        // 路線表示機能
        setRouteDisp(pref_LogDisp);        
        // =====GPX======
        startGPS();
        // With position display off, the GPS state is reset so that neither the status line nor
        // the view shows a fix.
        if (pref_CurrentPoint == false) {
            mGpsStatus = false;
            YamaNaviView.set_gps_on(false);
        }// end of if(pref_CurrentPoint == false)
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        KLog.d(TAG, "onPause");
    }
    
    /**
     * Releases location updates and sensors while the activity is hidden. onResume restarts GPS,
     * but the compass stays off until the user toggles it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        KLog.d(TAG, "onStop");
        
        // ==========GPX===========        
        stopGPS();
    	stopSensor();

        emsg1 = 0;
        emsg2 = 0;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.d(TAG, "onDestroy");
    }
    
    /**
     * Shows the error layout and makes the web links in its second text clickable. It sets
     * alarm_flag so the input handlers skip map actions.
     */
    void alarmScreen(){
		setContentView(R.layout.alarm);         
        TextView violation = (TextView)findViewById(R.id.alarm_alarm2);
        Linkify.addLinks(violation, Linkify.WEB_URLS);
        
        alarm_flag = true;

    }// end of alarmScreen()
    
    /**
     * Loads the current map folder in four steps: property file path, property contents, image
     * path, then the image itself. A failure at the first two steps shows a toast, and any failure
     * leaves rc false. Way points are read only after the image loads and only when enabled.
     * Returns true only when every step succeeds.
     */
    boolean readMapImage(){
    	boolean rc = false;
    	mapImage = false;
        
        setTitle(pref_DirMap);
        
        // 旧MapPathの退避
        String prev_map = mPath_map;

//    	==========属性ファイルの取得==========
        mPath_dat = YamaNaviView.getPathProperty(pref_DirHome, pref_DirMap);
		// No property file was found for pref_DirHome and pref_DirMap.
		if(mPath_dat == null) {
    		Toast.makeText(this, getString(R.string.PROPATY_ERROR1), Toast.LENGTH_LONG).show();
   	    } else {

    		// A non-zero result is the string resource id used for the error toast.
    		int emsg = YamaNaviView.getMapProperty(mPath_dat);
    		if(emsg != 0) {
    			Toast.makeText(this, getString(emsg), Toast.LENGTH_LONG).show();
    			// Clearing the path makes the next successful load count as a map change.
    			mPath_map = null;
    		} else {
//    	==========マップイメージの取得==========
    			mPath_map = YamaNaviView.getPathMapImage(pref_DirHome, pref_DirMap);
    			if (mPath_map != null) {
    				// 地図が変わったときはスケールと中心を初期化
    				if ((prev_map == null) || (!prev_map.equals(mPath_map))) {
    					// Scale, centre and GPS flags are reset only when the image path differs
    					// from the previous one, so reloading the same map keeps the current view.
    					YamaNaviView.initializeScale();
    					YamaNaviView.setMapCentral();
    					YamaNaviView.setGpsFlagInit();
    				}
    				if (YamaNaviView.getMapImage(mPath_map)) {
    					if ( pref_WayPoint == true ){
    						YamaNaviView.getWayPointFile(pref_DirHome, pref_DirMap);
    					}// end of if
    					mapImage = true;
    					rc = true;
    				}
    			}
    		}
        }

        return rc;
    }
    
    /**
     * Copies every preference into the static fields. The defaults here apply when a key was never
     * saved; for example, a missing dir_home gives "/" and a missing route gives the NODISP
     * string.
     */
    void readPreference(){
//    	preferenceの取得

        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
	    pref_DirHome = data.getString("dir_home", "/");
	    pref_DirMap = data.getString("dir_map", "");
	    pref_RouteName = data.getString("name_route", getString(R.string.NODISP));
	    pref_CurrentPoint = data.getBoolean("current_place", false);
	    pref_WayPoint = data.getBoolean("CBwaypoint", false);
	    pref_LogDisp = data.getString("log_disp", getString(R.string.NODISP));
	    // 自動ログ機能
	    pref_LogExec = data.getBoolean("log_exec", false);

	    // The default Unspecified lets the system choose the orientation.
	    pref_ScreenOrient = data.getString("screen_orient", "Unspecified");

	    pref_TargetColor = data.getString("target_color", "3");
	    pref_TargetWidth = data.getString("target_size", "1");
	    //
	    pref_CurrentColor = data.getString("current_color", "0");
	    pref_CurrentWidth = data.getString("current_size", "1");

	    pref_TracklogColor = data.getString("tracklog_color", "3");
	    pref_TracklogSize = data.getString("tracklog_size", "2");

	    pref_RouteColor = data.getString("route_color", "0");
	    pref_RouteSize = data.getString("route_size", "2");

	    pref_FontColor = data.getString("font_color", "0");
	    pref_FontSize = data.getString("font_size", "1");


    }
 
    /**
     * Inflates the map layout and looks up its views and buttons. It must run after a successful
     * map load, because refreshScreen, setTargetLocation and visibleReturnButton use these fields.
     * It clears alarm_flag so the input handlers act on the map again.
     */
    void initializeScreen (){

    	setContentView(R.layout.main);
   	    mYamaNaviView = findViewById(R.id.yamanaviview);    	
   	    mYamaNaviCompass = findViewById(R.id.compass);
 	   	mButtonSC1 = (Button)findViewById(R.id.ButtonSC1);
 	   	mButtonSC1.setOnClickListener(buttonSC1_Listener);

 	    mButtonSC2 = (Button)findViewById(R.id.ButtonSC2);
 	    mButtonSC2.setOnClickListener(buttonSC2_Listener);

 	    mButtonSC3 = (Button)findViewById(R.id.ButtonSC3);
 	    mButtonSC3.setOnClickListener(buttonSC3_Listener);

 	    mReturnButton = (Button)findViewById(R.id.button_return);
 	    mReturnButton.setOnClickListener(button_return_Listener);
 	    // Labels the return button from the current scale as soon as the button is found.
 	    visibleReturnButton();
 	    
 	    mButtonUp = (Button)findViewById(R.id.ButtonUp);
 	    mButtonUp.setOnClickListener(button_up_Listener);

 	    mButtonDown = (Button)findViewById(R.id.ButtonDown);
 	    mButtonDown.setOnClickListener(button_down_Listener);

 	    mButtonRight = (Button)findViewById(R.id.ButtonRight);
 	    mButtonRight.setOnClickListener(button_right_Listener);
 	    
 	    mButtonLeft = (Button)findViewById(R.id.ButtonLeft);
 	    mButtonLeft.setOnClickListener(button_left_Listener);

 	    // ツールバー表示
 	    mTextTarget = (TextView)findViewById(R.id.targetinfo); 	    
 	    mTextCurrent = (TextView)findViewById(R.id.current);
 	    
 	    // A message queued through set_emsg is shown once here and then cleared, so it does not
 	    // appear again on the next rebuild.
 	    if (emsg1 != 0) {
 	    	String msg1 = getString(emsg1);
 	 	    String msg2 = getString(emsg2);
 	        C.showDialog(this, android.R.drawable.ic_dialog_alert, msg1, msg2);
 	        emsg1 = 0;
 	        emsg2 = 0;
 	    }

 	    alarm_flag = false;

    } 
    
    //=====GPX=====0000000000
    void refreshScreen(){
    	KLog.d(TAG, "refreshScreen");        
    	// Guarded by mapImage because mYamaNaviView and the two text views are set only after a
    	// successful load.
    	if (mapImage == true) {
    		mYamaNaviView.invalidate();
 	        // ツールバー表示
    		setTargetLocation();
    	}
    }
    //=====GPX=====____________
    
    // ツールバー表示
    void setTargetLocation(){
    	mTextTarget.setText(getTargetInfo());
    	mTextCurrent.setText(getLocationInfo());
    }
    
    /**
     * Builds the target line as name, distance in km and bearing in whole degrees. For example, a
     * distance that is 1.234 after dividing by ComDef.KM is shown as "1.23km". Without a fix, or
     * with position display off, both numbers show as ???. Returns an empty string when no target
     * is set.
     */
    public String getTargetInfo() {
    	String target = "";
        if (YamaNaviView.waypoint_name != null ) {
        	if (pref_CurrentPoint == true && mGpsStatus == true) {
                double distance =  YamaNaviView.getDistance(mCurrent_y, mCurrent_x, YamaNaviView.waypoint_y, YamaNaviView.waypoint_x);
                // The bearing uses the view's GPS position, while the distance uses this
                // activity's last fix. The cast to long truncates toward zero, so 45.9 becomes 45.
                long radian = (long)C.geoDirection(YamaNaviView.y_gps, YamaNaviView.x_gps, YamaNaviView.waypoint_y, YamaNaviView.waypoint_x);
            	DecimalFormat df2 = new DecimalFormat("#.##");
            	distance = distance / ComDef.KM;
            	target = (YamaNaviView.waypoint_name + " >" + df2.format(distance) + "km" + "  >" + radian + "°");
        	} else {
        		target = (YamaNaviView.waypoint_name + " >" + "???" + "km" + "  >" + "???" + "°");
            }
        }
        return target;
    }


    /**
     * Empty when position display is off, a placeholder before the first fix, and otherwise
     * latitude, longitude and altitude in whole metres.
     */
    public String getLocationInfo() {
    	String current = "";
        if (pref_CurrentPoint == false) {
        	
        } else if (mGpsStatus == false ) {
        	current = ("??°??'??.?? ??°??'??.?? " + "A??");
        } else {
            String lat = loc10to60(mCurrent_y);
            String lon = loc10to60(mCurrent_x);
        	current = (lat + "  " + lon + "  " + "A" + (int)mCurrent_a);
        }// end of if
        return current;
    }// end of getLocationInfo()
    
    /**
     * Example: 35.5 gives d1 = 35, d2 = 0.5 and d3 = 180000 hundredths of a second. That yields
     * minutes 180000 / 100 / 60 = 30, seconds 1800 % 60 = 0 and hundredths 0, so the text is
     * 35°30'00.00.
     */
    private String loc10to60(double loc) {
        // South and west are shown as the negated degrees, minutes and seconds.
        double d1 = Math.floor(Math.abs(loc));
        double d2 = Math.abs(loc) - d1;
        long d3 = Math.round(360000 * d2);
        // Adding 100 and then dropping the first character pads each part to two digits; for
        // example, 5 becomes "105" and then "05".
        String m2 = String.valueOf(d3 / 100 / 60 + 100);
        String s2 = String.valueOf(d3 / 100 % 60 + 100);
        String c2 = String.valueOf(d3 % 100 + 100);
        return (loc < 0 ? "-" : "") + (int)d1 + "°" + m2.substring(1) + "'" + s2.substring(1) + "."+ c2.substring(1);
    }// end of loc10to60()

    /**
     * Tells the view the new orientation before the base class handles the change, so later
     * drawing uses the matching mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {  
        //向きが変更されたので表示モードを合わせる
    	YamaNaviView.setOrientationMode(newConfig.orientation);
        super.onConfigurationChanged(newConfig);  
        KLog.d(TAG, "onConfigurationChanged");
    }

    /* =============== メニュー実装================================================= */

    @Override
	public boolean onMenuItemSelected(int feature,MenuItem item){
		// Older menu path, keyed by ComDef ids. It returns true for every item, including ids that
		// match no case.
		super.onMenuItemSelected(feature, item);
		switch(item.getItemId()){

		case ComDef.MENU_SETTING:/* 設定 */
			processSetting();
			break;
		case ComDef.MENU_ROUTE:/* ルート選択 */
			processRouteChoice();
			break;
		case ComDef.MENU_DESTINATION:/* 目的地設定 */
			processWayPoint();
			break;
		case ComDef.MENU_JUMP:/* 位置指定 */
			processMapJump();
			break;
		case ComDef.MENU_EXIT:/* 終了 */
			processEnd();
			break;
		case ComDef.MENU_MEMO_ADD:/* メモ追加 */
			processMemoAdd();
			break;
		case ComDef.MENU_MEMO_DISP:/* メモ表示 */
			processMemoDisp();
			break;
		case ComDef.MENU_GPX:/* GPX変換 */
			processGpxConv();
			break;
		case ComDef.MENU_MAIL:/* メール送信 */
			processSendMail();
			break;
		case ComDef.MENU_LOCATION:/* ロケーション */
			processLocation();
			break;
		case ComDef.MENU_ABOUT:/* バージョン */
			processAbout();
			break;
		}
		return true;
	}

	/**
	 * The result comes back through onActivityResult with REQUEST_SETTING.
	 */
	protected void processSetting() {
		Intent intent = new Intent(this,YamaNaviSetting.class);
		startActivityForResult(intent, ComDef.REQUEST_SETTING);
	}
    /**
     * Only the settings result is handled, and resultCode is not checked. Old values are saved,
     * preferences are read again, and each dependent step runs only when its inputs changed.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent intent) {
        KLog.d(TAG, "return form setting screen");
		if (requestCode == ComDef.REQUEST_SETTING) {
			String old_DirMap = pref_DirMap;
			String old_DirHome = pref_DirHome;
			String old_RouteName = pref_RouteName;
			boolean old_LogExec =pref_LogExec;
			
			readPreference();
			
			// A new map folder or home folder reloads the map and rebuilds the layout.
			if ((pref_DirMap.equals(old_DirMap) != true) || (pref_DirHome.equals(old_DirHome) != true)) {
				processMapChanged();
			}
			
			// 自動ログ実行機能
			if (old_LogExec != pref_LogExec) {
				processTrackLog();
			}

			// If the home folder, map folder or route name changed, the route table is rebuilt
			// from the new values.
			if ((pref_DirHome.equals(old_DirHome) != true) || (pref_DirMap.equals(old_DirMap) != true) ||
					(pref_RouteName.equals(old_RouteName) != true) 
						) {
				YamaNaviView.setRouteTbl(pref_DirHome, pref_DirMap, pref_RouteName, getString(R.string.NODISP));
			}// end of if

			 setScreenOrient(pref_ScreenOrient);
			 
	        // When way points are enabled, they are loaded only if none are held yet. When
	        // disabled, the current target is cleared by setting a null name.
	        if (pref_WayPoint == true ){
	        	if (YamaNaviView.Way_Points.size() == 0) {
	        		YamaNaviView.getWayPointFile(pref_DirHome, pref_DirMap);
	        	}// end of if
	        } else {
	        	YamaNaviView.WayPointChange( null, 0.0, 0.0);
	        }// end of if

			// Drawing properties are pushed to the view on every return from settings, whether or
			// not they changed.
			setupProperty();

		}
	}

	/**
	 * On success, the route table and drawing properties are set before the layout is built. On
	 * failure, the error layout replaces the screen.
	 */
	void processMapChanged(){
		
		if (readMapImage() == true) {
			YamaNaviView.setRouteTbl(pref_DirHome, pref_DirMap, pref_RouteName, getString(R.string.NODISP));
			
			setupProperty();

			initializeScreen();
		}else{
			alarmScreen();
		}
		
	}
	
    //=====GPX=====0000000000
	void startGPS(){
        KLog.d(TAG, "startGPS");

        // Requests GPS updates at ComDef.GPS_INTERVAL_CURRENT_PLACE with no minimum distance, and
        // only when no request is active. With position display off, any active request is
        // removed.
        if (pref_CurrentPoint) {
        	KLog.d(TAG, "start !!!!startGPS");
        	if (lm == null) {
        		lm = (LocationManager)getSystemService(LOCATION_SERVICE);
        		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, ComDef.GPS_INTERVAL_CURRENT_PLACE, 0, this);        		
        	}
        } else {
            if (lm != null) {
            	KLog.d(TAG, "stop !!!!startGPS");
            	lm.removeUpdates(this);	
            }
            lm = null;
        }

	}
	/**
	 * Removes updates if they were requested and clears lm, so a later startGPS requests them
	 * again.
	 */
	void stopGPS(){
        KLog.d(TAG, "stopGPS");
        if (lm != null) {
        	lm.removeUpdates(this);
        }
        lm = null;
    }
    //=====GPX=====____________
	
	void processRouteChoice() {
		
		// Lists the route files of the current map folder through YamaNaviFunc and preselects the
		// current route. A checkedItem of -1 leaves no row marked when the current route is not in
		// the list.
		YamaNaviFunc func = new YamaNaviFunc();
		String[] items = func.getRouteList(pref_DirHome + "/" + pref_DirMap, this);
		
		if ((items != null) && (items.length != 0)) {
			int checkedItem = -1;
			for (int i = 0; i <items.length ; i++ ) {
				if (items[i].equals(pref_RouteName)) {
					checkedItem = i;
					break;
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  
			builder.setTitle(getString(R.string.dir_route_dialog));  
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int item) { 
					// Choosing a route applies it, closes the dialog and turns the compass off.
					RouteChange(items[item]);
					dialog.cancel(); 
					stopSensor();
				}  
			});  
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  

				public void onClick(DialogInterface dialog, int whichButton) {  

				}  
			});    

			AlertDialog alert = builder.create();    
			alert.show();  
		
		} else {
            C.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.app_name), getString(R.string.ROUTE_WARNING));			
		}// end of if
		
	}// /end of processRouteChoice

	/**
	 * Returns the subfolder names of pref_DirHome in sorted order, or an empty array when the
	 * folder cannot be listed.
	 */
	public String[] getMapLists(String path) {
		File[] files = new File(pref_DirHome).listFiles();
		String rc[];
		if (files != null ) {
			
			List<String> dir_array = new ArrayList<String>();
			for (File file : files ) {
				if (file.isDirectory() ){
					dir_array.add(file.getName());
				}
			} // end of for
			Collections.sort(dir_array);
		
			rc = new String[dir_array.size()];
			for (int i = 0; i < dir_array.size(); i++ ) {
				rc[i] = dir_array.get(i);
			}		
		} else {
			rc = new String[0];
		}
        
		return rc;
	}// end of getMapLists
	
	/**
	 * The choice is saved to preferences even when it is unchanged. The map is reloaded and the
	 * layout rebuilt only when the name differs.
	 */
	void RouteChange(String fname){
		
		SharedPreferences sdata = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sdata.edit();
    	editor.putString("name_route", fname);
    	editor.commit();
		
		if ((pref_RouteName.equals(fname) != true)) {
			pref_RouteName = fname;
			// readMapImage runs again here, so a route change follows the same load-or-error path
			// as a map change.
			if (readMapImage() == true) {
				YamaNaviView.setRouteTbl(pref_DirHome, pref_DirMap, pref_RouteName, getString(R.string.NODISP));
				setupProperty();
				initializeScreen();
			}else{
				alarmScreen();
			}
		}
	}// end of RouteChange
	
	/**
	 * Offers a reset row followed by every way point. Row 0 clears the target; row n selects way
	 * point n-1, whose coordinates come from the parallel Way_Ys and Way_Xs lists. Shows a warning
	 * and returns when there are neither way points nor a target.
	 */
	void processWayPoint() {

		if ((YamaNaviView.Way_Points.size() == 0) && (YamaNaviView.waypoint_name == null)) {
            C.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.app_name), getString(R.string.TG_WARNING));
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Row 0 stays checked when the current target is not among the way points.
		int checkedItem = 0;
		final String[] items = new String[YamaNaviView.Way_Points.size() + 1];
		items[0] = getString(R.string.TG_reset);
		for (int i = 0; i < YamaNaviView.Way_Points.size() ; i++) {
			items[i + 1] = YamaNaviView.Way_Points.get(i);
			if (YamaNaviView.Way_Points.get(i).equals(YamaNaviView.waypoint_name)) {
				checkedItem = i + 1;
			}
		}

		builder.setTitle(getString(R.string.TG_dialog));
		builder.setSingleChoiceItems(items, checkedItem,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						YamaNaviView.WayPointChange(null, 0.0, 0.0);
						refreshScreen();
					}else{
						YamaNaviView.WayPointChange(YamaNaviView.Way_Points.get(item - 1), 
								YamaNaviView.Way_Ys.get(item - 1), 
								YamaNaviView.Way_Xs.get(item - 1));
						refreshScreen();
					}
					dialog.cancel();
				}
			});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}// end of processWayPoint

	/**
	 * Builds the jump list. With way points on, the order is [jump0, jump1, way points…,
	 * jump2..jump8]. The row index goes to setJumpProcess unchanged, so that method must use the
	 * same layout.
	 */
	void processMapJump(){
		final String[] items;
		if (pref_WayPoint) {
			int way_point_size = YamaNaviView.Way_Points.size();
	    	// With 3 way points the array has 12 rows. Rows 0 and 1 are jump0 and jump1, rows 2 to
	    	// 4 are the way points, and rows 5 to 11 are jump2 to jump8.
	    	items = new String[way_point_size + 9];
	    	items[0] =getString(R.string.jump0);
	    	items[1] =getString(R.string.jump1);
	    	items[way_point_size + 2] =getString(R.string.jump2);
	    	items[way_point_size + 3] =getString(R.string.jump3);
	    	items[way_point_size + 4] =getString(R.string.jump4);
	    	items[way_point_size + 5] =getString(R.string.jump5);
	    	items[way_point_size + 6] =getString(R.string.jump6);
	    	items[way_point_size + 7] =getString(R.string.jump7);
	    	items[way_point_size + 8] =getString(R.string.jump8);
			for (int i = 0; i < way_point_size; i++ ){
				items[i + 2] = YamaNaviView.Way_Points.get(i);
			}
		} else {
	    	items = new String[]{ 
	    			getString(R.string.jump0),
	    			getString(R.string.jump1),
	    			getString(R.string.jump2),
	    			getString(R.string.jump3),
	    			getString(R.string.jump4),
	    			getString(R.string.jump5),
	    			getString(R.string.jump6),
	    			getString(R.string.jump7),
	    			getString(R.string.jump8),
        };
		}
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle(getString(R.string.JUMP_TITLE));  
		builder.setItems(items, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int item) {  
				// Applies the jump, turns the compass off and redraws.
				YamaNaviView.setJumpProcess(item);
				stopSensor();
				refreshScreen();
				dialog.cancel();
			}  
		});  
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
			}  
		});    
		AlertDialog alert = builder.create();    
		alert.show(); 
	}//
	
	/**
	 * Asks for one memo. OK appends it through outputMemo; Cancel only logs.
	 */
	public void processMemoAdd() {
		
        // アラートダイアログのタイトル、メッセージを設定  
        EditText edtInput = new EditText(this);  
          
          
        new AlertDialog.Builder(this)  
        	.setTitle( getString(R.string.input_memo)) 
            .setView(edtInput)  
            .setPositiveButton( "OK", new DialogInterface.OnClickListener() {  
                           
                public void onClick(DialogInterface dialog, int whichButton) {  
                    String addr = edtInput.getText().toString();
                    KLog.d(TAG, addr);
                    outputMemo(addr);
                }  
            })  
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) { 
					KLog.d("TAG", "CANCEL");
			}  
			}).show(); 		
	}
	
	/**
	 * Appends one line to a per-day file named yyyyMMdd.txt in mMainPath, the name pattern that
	 * getMemoLists and processSendMailList look for. Both date formats use the device's default
	 * time zone.
	 */
	public void outputMemo(String addr){
		
		Date date = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String timeid = sdf1.format(date);

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		String fname = sdf2.format(date);
				
		FileOutputStream file;
		OutputStreamWriter osw;
		BufferedWriter bw ;

		try {
			String file_path = mMainPath + "/" + fname + ".txt";
			// Append mode keeps earlier memos from the same day.
			file = new FileOutputStream(file_path, true);
			
            osw = new OutputStreamWriter(file,"UTF-8");  
            bw = new BufferedWriter(osw);

			// Newlines become slashes so each memo stays on a single line of the form
			// timestamp>text.
			String msg = timeid + ">" + addr.replaceAll("\n", "/")+"\n";

			// Closing the buffered writer flushes the text and closes the streams beneath it.
			bw.append(msg);
		    bw.close();  
            osw.close();  
		    file.close();
			

		} catch (FileNotFoundException e) {
			// Errors are only logged, and the user is not told that the memo was not written.
			e.printStackTrace();
			KLog.d("Erro1","");
		} catch (UnsupportedEncodingException e) {
			KLog.d("Erro2","");
			e.printStackTrace();
		} catch (IOException e) {
			KLog.d("Erro3","");
			e.printStackTrace();
		}

	}// end of outputMemo

	/**
	 * Choosing a file opens YamaNaviMemoList with the file's full path in the path extra.
	 */
	public void processMemoDisp(){
		final String[] items = (String[])getMemoLists();
		if ((items == null) || (items.length == 0)) {
			C.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.app_name), getString(R.string.MEMO_WARNING));
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  
		builder.setTitle(getString(R.string.MEMO_CHOICE));  
		builder.setItems(items, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int item) { 
				String path = mMainPath + "/" +  items[item];
				Intent intent_second = new Intent(YamaNavi.this,YamaNaviMemoList.class);  
				intent_second.putExtra("path", path);       	
				startActivityForResult(intent_second, ComDef.REQUEST_MEMO);
			}  
		});  
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int whichButton) {  

			}  
		});    

		AlertDialog alert = builder.create();    
		alert.show();  
		
	}// end of processMemoDisp
	
	
	/**
	 * Matches only names of exactly eight digits plus .txt, as outputMemo writes them. Returns an
	 * empty array when nothing matches, which processMemoDisp treats as having no memos.
	 */
	public Object[] getMemoLists(){

    	 String path = mMainPath + "/";
    	 
    	 File[] files = new File(path).listFiles(getFileRegexFilter("[0-9]{8}\\.txt"));
         String items[];
         if ((files == null) || (files.length == 0)) {
        	 items = new String[]{};
         } else {
    	 Arrays.sort(files, new FileNameComparator());

        	 items = new String[files.length];
        	 for (int i = 0; i < files.length; i++) {
        		 items[i] = files[i].getName();
        	 }
         } // end of if
    	 
         return items;
	}// end of getMemoLists

    //=====GPX=====0000000000
    void processGpxConv() {

    	// Offers only the logs that gpxProcessList returns. An empty list shows the GPX warning
    	// instead.
    	final String[] items = (String[])gpxProcessList();
    	if ((items == null) || (items.length == 0)) {
            gpxProcessNotExist();
            return;
        }   

        AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  

        builder.setTitle(getString(R.string.GPX_CHOICE));  
        builder.setItems(items, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int item) { 
            	gpxProcessConvert(items[item]);
            }   /* end of onClick */
        }); /* end of setItems */

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            }  
        });    
        AlertDialog alert = builder.create();    
        alert.show();  

    }
    
	private void gpxProcessNotExist() {
        C.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.app_name), getString(R.string.GPX_WARNING));
	}

    /**
     * The output name is the first eight characters of the log name plus .gpx. The conversion runs
     * only after the user confirms with OK.
     */
    void gpxProcessConvert(String fname) {
        final String src_fname = fname;
        final String dst_fname = src_fname.substring(0, 8) + ".gpx";

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.app_name));
        ad.setMessage(dst_fname + getString(R.string.GPX_CONFARM2));
        
        ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                convertToGPX2(src_fname, dst_fname);
            }
        });

        ad.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        
        ad.create();
        ad.show();
    }// end of gpxProcessConvert

    /**
     * Reads the binary log as fixed records: longitude, latitude and altitude as doubles, then
     * time as a long in epoch milliseconds. Writes one trkpt per record inside a single track
     * segment.
     */
    void convertToGPX2(String src_fname, String dst_fname) {
        
    	FileOutputStream wfile;
        OutputStreamWriter osw;
         BufferedWriter bw;
         long len;
         RandomAccessFile fr; 
         
    	 String log_path =mMainPath + "/" +   src_fname;
    	 String gpx_path = mMainPath + "/" + dst_fname;
    	 
    	try {
			 // データファイルを開く(file Open)

    		 fr = new  RandomAccessFile(log_path, "r");
			 len = fr.length();

			// Opened in append mode. gpxProcessList offers only logs that have no matching .gpx.
			wfile = new FileOutputStream(gpx_path, true);
			osw = new OutputStreamWriter(wfile,"UTF-8");  
			bw = new BufferedWriter(osw);
			String wdata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			bw.append(wdata);
			wdata = "<gpx xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/0\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n";
			bw.append(wdata);
			wdata = "<trk><name>" + src_fname.substring(0, 8) + "</name>\n";
			bw.append(wdata);
			wdata = "<number>1</number>\n";
			bw.append(wdata);
			wdata = "<trkseg>\n";
			bw.append(wdata);

			// Times are written in UTC with a literal Z, the form GPX uses.
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			// データレコード単位で処理をループ    
			for (long i = 0 ;i < len ;i += ComDef.LOG_SIZE ){			 
				//データの読み込み処理
				 String longitude = String.valueOf(fr.readDouble());
				 String latitude = String.valueOf(fr.readDouble());
				 String altitude = String.valueOf(fr.readDouble());
				 String time = sdf.format(fr.readLong());

				 // Latitude is read second but written first, in the attribute order of trkpt.
				 String wdata1 = "<trkpt lat=\"" + latitude + "\" " +
				 "lon=\"" + longitude + "\">" + "<ele>" + altitude + "</ele>" +
				 "<time>" + time + "</time>" + "</trkpt>\n";
				 bw.append(wdata1);
			}
			wdata = "</trkseg></trk>\n";
			bw.append(wdata);
			wdata = "</gpx>\n";
			bw.append(wdata);

			bw.close();
			osw.close();
			wfile.close();
			fr.close();

		} catch (FileNotFoundException e) {
			// Failures only print a stack trace, and any part of the .gpx already written stays on
			// disk.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}// end of convertToGPX2() 
    
    //GPX変換対象のログファイル名の一覧（.gpxが未作成の.binのみ）
    public Object[] gpxProcessList() {
    	
    	// Declared as Object[] but built as String[], so callers cast the result back to String[].
    	String[] rc;
		// Both .bin logs and their .gpx outputs are listed so that pairs can be found after
		// sorting.
		File[] files = new File(mMainPath).listFiles(getFileRegexFilter("[0-9]{8}\\.bin|[0-9]{8}\\.gpx"));
		if ((files != null) && (files.length != 0)) {
			Arrays.sort(files, new FileNameComparator());
			List<String> array = new ArrayList<String>();
			int count = files.length;
			for (int i = 0; i < count; i++) {
				// A .bin is kept unless the file just before it has the same eight-character
				// prefix. When the sort places a .gpx directly before its .bin, already converted
				// logs drop out. The first file has no predecessor and is kept if it is a .bin.
				if (files[i].getName().substring(8).compareToIgnoreCase(".bin") == 0) {
					if (i > 0) {
						if (files[i].getName().substring(0, 8).compareToIgnoreCase(files[i-1].getName().substring(0, 8)) != 0){
							array.add(files[i].getName());
						}
					} else {
						array.add(files[i].getName());
					}
				} // end of if
			} // end of for
			rc = array.toArray(new String[0]);
		} else {
			rc = new String[0];
		}
		return rc;
		
	}// end of gpxProcessList()

	/**
	 * Accepts a name only when the whole name matches, because String.matches anchors the pattern
	 * at both ends. For example, eight digits plus .bin.bak is rejected by the .bin pattern.
	 */
	public static FilenameFilter getFileRegexFilter(final String pattern) {
	    return new FilenameFilter() {
	        @Override 
	        public boolean accept(File f, String name) {
	            boolean ret = name.matches(pattern); 
	            return ret; 
	         }
	    };
	}// end of getFileRegexFilter

    //=====GPX=====____________
    
    
    // ==========GPX===========
    @Override
    public void onLocationChanged(Location location) {
        // Stores each fix in the static mCurrent fields for the status line and marks GPS as
        // available. The view's setLocation result decides whether the screen is redrawn.
        KLog.d(TAG, "LocationChanged=" + String.valueOf(location.getLatitude()));
        KLog.d("Longitude", String.valueOf(location.getLongitude()));
        KLog.d("Time", String.valueOf(location.getTime()));

 	    // A queued message is also shown on the next fix, so it appears even while the map layout
 	    // is already up.
 	    if (emsg1 != 0) {
 	    	String msg1 = getString(emsg1);
 	 	    String msg2 = getString(emsg2);
 	        C.showDialog(this, android.R.drawable.ic_dialog_alert, msg1, msg2);
 	        emsg1 = 0;
 	        emsg2 = 0;
 	    }

       	mCurrent_x = location.getLongitude(); // x
       	mCurrent_y = location.getLatitude(); // y
       	mCurrent_a = location.getAltitude();
    	mCurrent_t = System.currentTimeMillis();

        mGpsStatus = true;
       if (YamaNaviView.setLocation(location)){
        refreshScreen();
       }// end of if

    }// end of onLocationChanged

	@Override
	public void onProviderDisabled(String provider) {
        KLog.d("Status", "Disabled");		
	}

	@Override
	public void onProviderEnabled(String provider) {
        KLog.d("Status", "Enabled");		
	}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }// end of onStatusChanged
    
    
    /** コンパスの表示切替 */
    private View.OnClickListener buttonSC1_Listener = new View.OnClickListener() {
		// Toggles the compass on or off.
		public void onClick(View v) {
			KLog.d(TAG, "buttonSC1 has pressed");	
			setupSensor();
		}
	};// end of buttonSC1_Listener

    private View.OnClickListener buttonSC2_Listener = new View.OnClickListener() {
		// Requests a move to the current place through jumpCurrentPlace, then redraws.
		public void onClick(View v) {
			KLog.d(TAG, "buttonSc2 has pressed");
			jumpCurrentPlace();
			refreshScreen();
		}
	};// end of buttonSC2_Listener
	
    private View.OnClickListener buttonSC3_Listener = new View.OnClickListener() {
		// Switches the view's scale grid and redraws.
		public void onClick(View v) {
			KLog.d(TAG, "buttonSc3 has pressed");
			YamaNaviView.changeScaleGrid();
			refreshScreen();
		}
	};// end of buttonSC3_Listener

    private View.OnClickListener button_return_Listener = new View.OnClickListener() {
		// Resets zoom and scale in the view, then relabels this button from the new scale.
		public void onClick(View v) {
			KLog.d(TAG, "return_Button has pressed");
			YamaNaviView.yamanavi_zoom2();
			YamaNaviView.initializeScale();
			visibleReturnButton();
			refreshScreen();
		}
	};// end of button_return_Listener
	
    private View.OnClickListener button_up_Listener = new View.OnClickListener() {
		// Each arrow button pans through the matching view method and then redraws.
		public void onClick(View v) {
			KLog.d(TAG, "up_Button has pressed");
			YamaNaviView.process_upButton();
			refreshScreen();
		}
	};// end of mButtonUp

    private View.OnClickListener button_down_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			KLog.d(TAG, "down_Button has pressed");
			YamaNaviView.process_downButton();
			refreshScreen();
		}
	};// end of mButtonDown

    private View.OnClickListener button_right_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			KLog.d(TAG, "right_Button has pressed");
			YamaNaviView.process_rightButton();
			refreshScreen();
		}
	};// end of mButtonRight

    private View.OnClickListener button_left_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			KLog.d(TAG, "left_Button has pressed");
			YamaNaviView.process_leftButton();
			refreshScreen();
		}
	};// end of mButtonLeft

    // ///////////////////////
    private void setupSensor() {

    	// Toggles the compass using the view's orientation flag. Turning the compass off also
    	// redraws the map.
    	if (YamaNaviView.check_orientation_on() == false) {
    		startSensor();
    	} else {
    		stopSensor();
    		refreshScreen();
    	}
    }// end of setupSensor
    
    private void startSensor() {

    	// Sets the view's flag first, then registers every magnetic and accelerometer sensor found
    	// in the full sensor list.
    	YamaNaviView.set_orientation_on(true);
    	List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
    	
    	// Starting two below COMPASS_COUNT makes the third event compute a heading: 38 becomes 39,
    	// 39 becomes 40, and at 40 the calculation runs and the counter resets to 0.
    	mCompassCount = COMPASS_COUNT - 2;
    	
    	for(Sensor sensor: sensors) {
    		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
    			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    			mIsMagSensor = true;
    		} else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    			mIsAccSensor = true;
    		}// end of id
    	}// end of for

    	mYamaNaviCompass.setVisibility(View.VISIBLE);
    	// getDeclination builds the field model from the view's GPS position, or from the
    	// ComDef.X_TOKYO, Y_TOKYO and A_TOKYO constants without a fix. Its return value becomes
    	// mDeclination.
    	mDeclination = getDeclination();

    }// end of startSensor
    
    /**
     * Does nothing unless the view's orientation flag is on. Otherwise it unregisters this
     * listener from all its sensors, clears every orientation-related flag in the view and hides
     * the compass.
     */
    private void stopSensor() {

    	if (YamaNaviView.check_orientation_on()){
    		if ((mIsMagSensor) || (mIsAccSensor)){
    			mSensorManager.unregisterListener(this);
    			mIsMagSensor = false;
    			mIsAccSensor = false;
    		}// end of if
    		
    		YamaNaviView.set_orientation_on(false);
    		YamaNaviView.set_orientation_alive(false);
    		YamaNaviView.set_orientation_lock(false);
    		YamaNaviView.set_orientation_head(false);
    		YamaNaviView.set_lockOn(false);

    		mYamaNaviCompass.setVisibility(View.GONE);
    	}// end of if
    }// end of stopSensor

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Values are cloned because the framework may reuse an event's array. Events from other
        // sensor types return before they touch the counter.
        switch(event.sensor.getType()) {
        	case Sensor.TYPE_MAGNETIC_FIELD:
        		mMagneticValues = event.values.clone();
        		break;
        	case Sensor.TYPE_ACCELEROMETER:
        		mAccelerometerValues = event.values.clone();
        		break;
        	default:
        		return;
        	}// end of switch
    	
        // Between headings, events only refresh the stored readings.
        if (mCompassCount < COMPASS_COUNT) {
        	mCompassCount++;
        } else {
        	mCompassCount = 0;
        	
        	Configuration config = getResources().getConfiguration();
        	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	}
        	
            // Both readings must have arrived; until then only the compass view is redrawn.
            if (mMagneticValues != null && mAccelerometerValues != null) {

                float rotationMatrix[] = new float[MATRIX_SIZE];
                float inclinationMatrix[] = new float[MATRIX_SIZE];
                float remappedMatrix[] = new float[MATRIX_SIZE];
                float orientationValues[] = new float[3];

                // getRotationMatrix builds rotationMatrix from gravity and field. getOrientation
                // below adjusts it for the display rotation before the azimuth is read.
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mAccelerometerValues, mMagneticValues);
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

                getOrientation(rotationMatrix, orientationValues);
                // The azimuth is converted to whole degrees, the declination is subtracted, and
                // the result is wrapped into 0 to under 360. For example, 3 minus a declination of
                // 7 gives -4, which wraps to 356.
                mDegree = radianToDegrees(orientationValues[0]) - mDeclination;
                if (mDegree >= 360) {
                	mDegree = mDegree - 360.0f;
                } else if (mDegree < 0 ) {
                	mDegree = mDegree + 360.0f;
                }
                // 生存信号
                YamaNaviView.set_orientation_alive(true);
           	}// end of if
            mYamaNaviCompass.invalidate();
        }// end of if
    }// end of onSensorChanged
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
	/**
	 * Remaps the rotation matrix for the current display rotation before extracting angles.
	 * Rotation 0 uses it as is; 90, 180 and 270 apply the same axis swap one, two and three times,
	 * each swap a quarter turn.
	 */
	public void getOrientation(float[] rotate, float[] out) {                                 
	    Display disp = getWindowManager().getDefaultDisplay();
   	    float[] outR = new float[MATRIX_SIZE];  

	    switch (disp.getRotation()) {                                              
	        case Surface.ROTATION_0 :                                                    
	            SensorManager.getOrientation(rotate, out); 
	            return;                                                              
	        case Surface.ROTATION_90 :                                                   
	        	SensorManager.remapCoordinateSystem(rotate, SensorManager.AXIS_Y,  
	                SensorManager.AXIS_MINUS_X, outR);                       
	            break;                                                               
	        case Surface.ROTATION_180 : 
	        	float[] outR_R180 = new float[MATRIX_SIZE];   
	        	SensorManager.remapCoordinateSystem(rotate, SensorManager.AXIS_Y,  
	                    SensorManager.AXIS_MINUS_X, outR_R180);
	        	SensorManager.remapCoordinateSystem(outR_R180, SensorManager.AXIS_Y,  
	                    SensorManager.AXIS_MINUS_X, outR);
	        	break;
	        case Surface.ROTATION_270 :
	        	float[] outR_R270 = new float[MATRIX_SIZE];   
	        	float[] outR_270180 = new float[MATRIX_SIZE];   
	        	SensorManager.remapCoordinateSystem(rotate, SensorManager.AXIS_Y,  
	                    SensorManager.AXIS_MINUS_X, outR_270180);
	        	SensorManager.remapCoordinateSystem(outR_270180, SensorManager.AXIS_Y,  
	                    SensorManager.AXIS_MINUS_X, outR_R270);
	        	SensorManager.remapCoordinateSystem(outR_R270, SensorManager.AXIS_Y,  
	                    SensorManager.AXIS_MINUS_X, outR);
	        	break;
	    }                                                                            
	                                                              
	    SensorManager.getOrientation(outR, out);                                  
	}// end of getOrientation
	
	/**
	 * Converts radians to whole degrees, shifting negative angles up by 360. For example, -0.5 rad
	 * is -28.65°; adding 360 gives 331.35, which floors to 331.
	 */
	private float radianToDegrees(float angrad){
		double rc = 0.0; 
        if (angrad >= 0.0f){
        	rc = Math.toDegrees(angrad);
        }else{
         	rc = 360.0 + Math.toDegrees(angrad);
        }
        return (float)Math.floor(rc);    
    }// end of radianToDegree
    
    /**
     * Starts from the ComDef.X_TOKYO, Y_TOKYO and A_TOKYO constants and replaces them with the
     * view's GPS position when the view reports GPS on. It then builds a GeomagneticField for that
     * point at the current time.
     */
    private float getDeclination() {
    	float x = ComDef.X_TOKYO;
    	float y = ComDef.Y_TOKYO;
    	float a = ComDef.A_TOKYO;
    	
    	if (YamaNaviView.check_gps_on()) {
    		x = (float)YamaNaviView.get_x_gps();
    		y = (float)YamaNaviView.get_y_gps();
    		a = (float)YamaNaviView.get_a_gps();
    	}
    	mGeomagnetic = new GeomagneticField(y, x, a, (new Date()).getTime());
    	return 0.0f;
    }// end of getDeclination()
    
    /**
     * Calls set_gps_first(true) only when check_lockOn reports no lock.
     */
    private void jumpCurrentPlace() {
        if(YamaNaviView.check_lockOn() == false) {
        	YamaNaviView.set_gps_first(true);
        }// end of if
    }// end of jumpCurrentPlace()

//    ボタンの文字をスケールに応じて変える。
    private void visibleReturnButton() {

    	// Shows the scale as a ratio: 2 gives 2/1, 0.5 gives 1/2, and any value other than 0.25,
    	// 0.5, 2 or 3 falls back to 1/1.
    	double scale = YamaNaviView.getScale();
    	String sValue = "1/1";
    	if (scale == 2) {
    		sValue = "2/1";
    	} else if (scale == 3) {
    		sValue = "3/1";
    	} else if (scale == 0.5) {
    		sValue = "1/2";
    	} else if (scale == 0.25) {
    		sValue = "1/4";
    	} // end of if
    		
    	mReturnButton.setText(sValue);
    	mReturnButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Keys on the error layout get default handling. On the map, the centre key toggles the
     * compass and moves to the current place, the arrow keys scroll, and the volume keys zoom.
     * Returning true stops the system from also changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rc = true;

    	if (alarm_flag == true) {
    		rc = super.onKeyDown(keyCode, event);
    		return rc;
    	}
    	
    	switch(keyCode){
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    			setupSensor();
    			jumpCurrentPlace();
    			refreshScreen();
    			break;

    		case KeyEvent.KEYCODE_DPAD_DOWN:
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    		case KeyEvent.KEYCODE_DPAD_UP:
    			YamaNaviView.setTrackBallScroll(keyCode, event);
    			refreshScreen();
    			break;
    			
    		case KeyEvent.KEYCODE_VOLUME_UP:
    			YamaNaviView.zoomIn();
    			visibleReturnButton();
    			refreshScreen();
    			break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			YamaNaviView.zoomOut();
    			visibleReturnButton();
    			refreshScreen();
    			break;

    		default:
    			rc = super.onKeyDown(keyCode, event);
    			break;
    	}// end of switch 

        return rc;
    }// end of onKeyDown
    
    /**
     * Consumes the release of the same arrow and volume keys that onKeyDown handles, so their
     * key-up events do not reach default handling either.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean rc = false;
    	
    	switch(keyCode){
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    		case KeyEvent.KEYCODE_DPAD_UP:
    		case KeyEvent.KEYCODE_VOLUME_UP:
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			rc = true;
    			break;
    		default:
    			rc =super.onKeyUp(keyCode, event);
    			break;
    	}// end of switch
    	return rc;
    }// end of onKeyUp

    /** 設定値に応じて画面の向きを指定する */
    public void setScreenOrient(String new_orient) {
		// Any other string leaves the requested orientation unchanged.
		if (new_orient.equals("Unspecified")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (new_orient.equals("Portrait")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (new_orient.equals("Landscape")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}// end of setScreenOrient
    
    /**
     * Codes 0–2 come from the view's gesture handling. Other codes are ignored, and on the map the
     * event is always consumed.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        
    	// While the error layout is shown, touches get default handling, as keys do.
    	if (alarm_flag == true) {
    		return super.onTouchEvent(event);
    	}
		// setTouchEvent turns the raw event into one of the gesture codes below. For a scroll,
		// getMoveValue is called before the redraw.
		switch(YamaNaviView.setTouchEvent(event)){
		case 0: // Scroll
			YamaNaviView.getMoveValue();
			refreshScreen();
			break;
		case 1: // Zoom in
			YamaNaviView.zoomIn();
			visibleReturnButton();
			refreshScreen();
			break;
		case 2: // Zoom out
			YamaNaviView.zoomOut();
			visibleReturnButton();
			refreshScreen();
			break;
		}// end of switch
    
    return true;
}// end of onTouchEvent

	// 変数のＧＥＴ，ＳＥＴメソッド
	public static void set_emsg(int msg1, int msg2){
		emsg1 = msg1;
		emsg2 = msg2;
	}// end of set_emsg
	/**
	 * Static accessors that let other classes read this activity's preferences and track-log state
	 * without holding a reference to it.
	 */
	public static double get_declination(){
		return mDeclination;
	}// end of get_declination
	public static boolean check_pref_WayPoint(){
		return pref_WayPoint;
	}// end of check_pref_WayPoint
	public static boolean check_tracklog_disp(){
		return tracklog_disp;
	}// end of check_tracklog_disp
	public static String get_log_path(){
		return mLog_path;
	}// end of get_log_path
	public static boolean check_pref_CurrentPoint(){
		return pref_CurrentPoint;
	}// end of check_pref_CurrentPoint

	/**
	 * Passes the ten drawing preference strings to the view. It is called after loads in
	 * processMapChanged and RouteChange and on every return from settings.
	 */
	void setupProperty(){
		
		YamaNaviView.setProperty(
	    		pref_TracklogColor, pref_TracklogSize, 
	    		pref_RouteColor, pref_RouteSize,
	    		pref_FontColor, pref_FontSize,
				pref_CurrentColor, pref_CurrentWidth, 
				pref_TargetColor, pref_TargetWidth);
	}// end of setupProperty

	// ファイル保存先の設定
    void saveInterFilePath() {

    	// The app-specific external folder becomes mMainPath for memos, logs and GPX files. It is
    	// also stored under work_path in the default preferences.
    	File extStorage = this.getExternalFilesDir(null);
        mMainPath = extStorage.toString();
        KLog.d(TAG, mMainPath);

        SharedPreferences sdata = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sdata.edit();
    	editor.putString("work_path", mMainPath);
    	editor.commit();
    }

    ///////////////////////////////////////////////////////
    // 新メニュー対応
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from main_activity_actions and are dispatched by resource id in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        KLog.d(TAG, id);
        // Maps each resource id to its action. Unknown ids go to the base class; every handled id
        // reports the event as consumed.
        if (id == R.id.action_center) {
            jumpCurrentPlace();
            refreshScreen();
        } else if (id == R.id.menu_setting) {
        	processSetting();
        } else if (id == R.id.menu_map) {
            processMapChoice();
        } else if (id == R.id.menu_logdisp ) {
        	processTracklogChoice();
            refreshScreen();
        } else if (id == R.id.menu_route) {
        	processRouteChoice();
        	refreshScreen();
        } else if (id == R.id.menu_destination) {
        	processWayPoint();
        } else if (id == R.id.menu_jump) {
        	processMapJump();
        } else if (id == R.id.menu_exit) {
        	processEnd();
        } else if (id == R.id.menu_memo_add) {
        	processMemoAdd();
        } else if (id == R.id.menu_memo_disp) {
        	processMemoDisp();
        } else if (id == R.id.menu_gpx) {
        	processGpxConv();
        } else if (id == R.id.menu_mail) {
        	processSendMail();
        } else if (id == R.id.menu_location) {
        	processLocation();
        } else if (id == R.id.menu_about) {
        	processAbout();
        } else if (id == R.id.menu_delete) {
        	processDelete();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Lists every regular file in mMainPath, so any of them can be chosen and, after a
     * confirmation, deleted.
     */
    void processDelete(){
		String[] items = getFileLists(mMainPath);
		if ((items != null) && (items.length != 0)) {

			// No row is preselected.
			int checkedItem = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  

			builder.setTitle(getString(R.string.delete_dialog));  
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int item) { 
					KLog.d(TAG, items[item]);
					processDeleteFile(items[item]);
					dialog.cancel(); 
				}  
			});  
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  

				public void onClick(DialogInterface dialog, int whichButton) {  

				}  
			});    

			AlertDialog alert = builder.create();    
			alert.show();  
		
		} else {
            C.showDialog(this, android.R.drawable.ic_dialog_alert, "YamaNavi", getString(R.string.DELETE_WARNING));			
		}// end of if
    	
    }// end of processDelete
    
    /**
     * Returns the sorted names of regular files in path. Subfolders are skipped, and a folder that
     * cannot be listed gives an empty array.
     */
    public String[] getFileLists(String path) {
		File[] files = new File(path).listFiles();
		String rc[];
		if (files != null ) {
			
			List<String> dir_array = new ArrayList<String>();
			for (File file : files ) {
				if (file.isFile() ){
					dir_array.add(file.getName());
				}
			} // end of for
			Collections.sort(dir_array);
		
			rc = new String[dir_array.size()];
			for (int i = 0; i < dir_array.size(); i++ ) {
				rc[i] = dir_array.get(i);
			}		
		} else {
			rc = new String[0];
		}
        
		return rc;
	}// end of getFileLists

    
    void processDeleteFile(String fname) {
        KLog.d(TAG, fname);
        final String src_fname = fname;

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.app_name));
        ad.setMessage(src_fname + getString(R.string.DELETE_CONFIRM));
        
        ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteSpecifiedFile(src_fname);
            }
        });

        ad.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        
        ad.create();
        ad.show();
    }// end of processDeleteFile

    /**
     * The result of delete is not checked, so the user sees no message either way.
     */
    void deleteSpecifiedFile(String fname) {
    	
    	String deletePath = mMainPath + "/" + fname;
		File file = new File(deletePath);

		file.delete();

    }// end of deleteSpecifiedFile(String fname)

	/**
	 * Preselects the current map folder if it is listed. A choice goes to MapChange, which ignores
	 * the folder already in use.
	 */
	void processMapChoice() {
		String[] items = getMapLists(pref_DirHome);
		if ((items != null) && (items.length != 0)){
		
			String fname = pref_DirMap;
			
			int checkedItem = -1;
			for (int i = 0; i < items.length ; i++) {
				if (items[i].equals(fname)) {
					checkedItem = i;
					break;
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  
			builder.setTitle(getString(R.string.dir_map_dialog));  
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int item) { 
					KLog.d(TAG, items[item]);
					MapChange(items[item]);
					dialog.cancel(); 
				}  
			});  
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
	
				public void onClick(DialogInterface dialog, int whichButton) {  
	
				}  
			});    
			AlertDialog alert = builder.create();    
			alert.show();  
			
		}else{
			C.showDialog(this, android.R.drawable.ic_dialog_alert, "YamaNavi", getString(R.string.MAP_WARNING));  
		}// end of if
	}// end of processMapChoice()
	
	/**
	 * Saves the new folder together with a route reset to NODISP in one commit, mirrors both in
	 * the static fields, then reloads.
	 */
	void MapChange(String fname){
		if (fname.equals(pref_DirMap) != true) {

			SharedPreferences sdata = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor editor = sdata.edit();
	    	editor.putString("dir_map", fname);
	    	editor.putString("name_route", getString(R.string.NODISP));
	    	editor.commit();

			pref_DirMap = fname;
			pref_RouteName = getString(R.string.NODISP);
			
			// Here the layout is built before the route table, and the current target is cleared.
			if (readMapImage() == true) {
				initializeScreen();
				YamaNaviView.setRouteTbl(pref_DirHome, pref_DirMap, pref_RouteName, getString(R.string.NODISP));
				YamaNaviView.WayPointChange( null, 0.0, 0.0);
			}else{
				alarmScreen();
			}
			
			// Turns the compass off whether or not the load succeeded.
			stopSensor();
		}// end of if
	}// end of MapChange
	
    // 自動ログ機能
	void processTrackLog() {
        KLog.d(TAG, "processTrackLog start =========================>");
       	// Brings the log service in line with log_exec: starts it if it is wanted and not running,
       	// and stops it if it is running and not wanted.
       	if (pref_LogExec) {
       		if (isServiceRunning() != true) {
		        KLog.d(TAG, "log start =========================>");
		        processStartService();
       		}
        } else {
            if (isServiceRunning() == true) {
                KLog.d(TAG, "log stop =========================>");
                processStopService();
		    }
	    }
	}
	
	// ##### GPX参照選択 #####
    void processTracklogChoice() {
		// Preselects the current choice, or row 0 (NODISP) when the current choice is not in the
		// list.
		String[] items = getLogList(mMainPath);
		if ((items != null) && (items.length != 0)) {
			String fname = pref_LogDisp;
			
			int checkedItem = 0;
			for (int i = 0; i < items.length ; i++) {
				if (items[i].equals(fname)) {
					checkedItem = i;
					break;
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  
			builder.setTitle(getString(R.string.dir_map_dialog));  
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int item) { 
					KLog.d(TAG, items[item]);
					LogChange(items[item]);
					dialog.cancel(); 
				}  
			});  
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
	
				public void onClick(DialogInterface dialog, int whichButton) {  
				}  
			});    
			AlertDialog alert = builder.create();    
			alert.show();  
			
		}else{
			C.showDialog(this, android.R.drawable.ic_dialog_alert, "YamaNavi", getString(R.string.LOG_WARNING));  
		}// end of if
	}// /end of processTracklogChoice

	/**
	 * Always returns the NODISP and TODAY rows first, followed by the sorted eight-digit .bin
	 * logs. For example, two logs give four rows.
	 */
	public String[] getLogList(String path){
		KLog.d(TAG, "getLogList path=" + path);

    	File[] files = new File(path).listFiles(getFileRegexFilter("[0-9]{8}\\.bin"));
        String items[];

        if ((files != null) && (files.length != 0)) {
        	Arrays.sort(files, new FileNameComparator());

            items = new String[files.length + 2];
            items[0] = getString(R.string.NODISP);
            items[1] = getString(R.string.TODAY);
            
            int i = 2;
            for (File file : files) {
                items[i] = file.getName();
                i++;
            } // end of for
        } else {
        	items = new String[]{ getString(R.string.NODISP),getString(R.string.TODAY)};
        }
        
        return items;
	}// end of getLogList
	
	/**
	 * Does nothing when the choice is unchanged. Otherwise it saves the choice, applies it to the
	 * log path and redraws.
	 */
	void LogChange(String fname){
	
		if (fname.equals(pref_LogDisp) != true) {

			SharedPreferences sdata = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor editor = sdata.edit();
	    	editor.putString("log_disp", fname);
	    	editor.commit();

			pref_LogDisp = fname;
	    	
	        setRouteDisp(pref_LogDisp);
	        
			refreshScreen();
		}// end of if(fname.equals(pref_LogDisp) != true)
	}// end of LogChange

    /**
     * TODAY resolves to today's yyyyMMdd.bin in mMainPath at the time of the call. NODISP turns
     * display off and leaves mLog_path as it was.
     */
    void setRouteDisp(String log){

    	// 路線表示を消す
    	tracklog_disp = false; 
    	if (log.equals(getString(R.string.NODISP))) {
    		tracklog_disp = false; 
    	} else {
    		tracklog_disp = true; 
        	if (log.equals(getString(R.string.TODAY))) {
        		Date date = new Date();
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        		String time = sdf.format(date);
        		mLog_path = mMainPath + "/" +  time  + ".bin"; 
        	} else {
        		mLog_path = mMainPath + "/" +  log;
        	}// end of if
    	}// end of if
	}// end of setRouteDisp
    
	// ==========Service===========    
    private boolean isServiceRunning() {
        // Searches all running services for the YamaNaviLog class by its fully qualified name.
        // This string has to match the service's actual class name for the check to find it.
        KLog.d(TAG, "isServiceRunning has been started");
        
        final String className = "dalleria.iwana.yamanavi.YamaNaviLog";

        List<ActivityManager.RunningServiceInfo> serviceInfos = ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

        KLog.d(TAG, "isServiceRunning count=" + serviceInfos.size());
        
        for (int i=0; i<serviceInfos.size(); i++) {
            if (serviceInfos.get(i).service.getClassName().equals(className)) {
                KLog.d(TAG, "isServiceRunning service=" + serviceInfos.get(i).service.getClassName());
                return true;
            }// end of if
        }// end of for
        
        return false;
    }// end of isServiceRunning


    void processStartService() {
        KLog.d(TAG, "processStartService -----------------------------------");
        
        startService(new Intent(this, YamaNaviLog.class));
    }// end of processStartService()

    private void processStopService() {
        KLog.d(TAG, "processStopService --------------------------------------");
        
        KLog.d(TAG, "processStopService bingo mIntent_log is not null---------------");
        
        try{
            // Any runtime exception from stopService is only logged.
            stopService(new Intent(this, YamaNaviLog.class));
        } catch(RuntimeException e) {
        	KLog.d(TAG, "Exception --------------------->" + e);
        }
         
  	}// end of processStopService()
    
	// ==========メール送受===========
    
    void processSendMail() {
    	// An empty list reuses the GPX warning dialog.
    	final String[] items = (String[])processSendMailList();

    	if ((items == null) || (items.length == 0)) {
            gpxProcessNotExist();
            return;
        }   

        AlertDialog.Builder builder = new AlertDialog.Builder(YamaNavi.this);  

        builder.setTitle(getString(R.string.MAIL_CHOICE));  
        builder.setItems(items, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int item) { 
            	processSendMail1(items[item]);
            }   /* end of onClick */
        }); /* end of setItems */

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            }  
        });    
        AlertDialog alert = builder.create();    
        alert.show();  

    }
    
  //送信対象のファイル名の一覧（拡張子.txt.gpx）
	public Object[] processSendMailList() {
    	
    	String[] rc;
		// The pattern accepts eight digits and a three-letter extension whose letters come from g
		// or t, then p or x, then x or t. This covers .gpx and .txt.
		File[] files = new File(mMainPath).listFiles(getFileRegexFilter("[0-9]{8}\\.[gt][px][xt]"));
		if ((files != null) && (files.length != 0)) {
			Arrays.sort(files, new FileNameComparator());
			List<String> array = new ArrayList<String>();
			int count = files.length;
			for (int i = 0; i < count; i++) {
				array.add(files[i].getName());
			}// end of for
			rc = array.toArray(new String[0]);
		} else {
			rc = new String[0];
		}
		return rc;
		
	}// end of processSendMailList()
    
    /**
     * Asks for confirmation before the file is handed to a mail app.
     */
    void processSendMail1(String fname) {
        final String src_fname = fname;
 
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.app_name));
        ad.setMessage(src_fname + getString(R.string.MAIL_CONFARM));
        
        ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	processSendMail2(src_fname);
            }
        });

        ad.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        
        ad.create();
        ad.show();
    }// end of processSendMail1
    
    public void processSendMail2(String file_name) {    
    	
    	Intent sIntent = new Intent(Intent.ACTION_SEND);
        sIntent.setType("message/rfc822");
        
        // 添付ファイル名
        sIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mMainPath + "/" + file_name ));
        sIntent.putExtra(Intent.EXTRA_SUBJECT,"YamaNavi");
        
        startActivity(Intent.createChooser(sIntent,"Send attachment with:"));
    }// end of processSendMail2

    //=====GPX=====
    // ==========ロケーション＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

    void processLocation() {
    			
    	// Fills a YamaNaviLocation from the view and shows a scrollable summary: log start,
    	// elapsed time and distance, the current position, and the target. Values that need a fix
    	// or a target are left blank without one.
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);  
    	YamaNaviLocation loc = new YamaNaviLocation();
    	ScrollView sv = new ScrollView(this);
        YamaNaviView.getLocation(loc);
        
    	TextView tv = new TextView(this);
    	ad.setView(sv);
    	sv.addView(tv);

        ad.setIcon(R.drawable.icon);
        
        long ctime = System.currentTimeMillis();
		ad.setTitle(getString(R.string.location00) + (new SimpleDateFormat("HH.mm.ss")).format(ctime));
        
    	// ======ログ処理 start_time loc_distance============
    	String text = getString(R.string.location01);
    	if (loc.start_time != 0) {
    		text += (new SimpleDateFormat("HH.mm.ss [MM/dd]")).format(loc.start_time);
    	}// end of if
    	
    	// Elapsed whole minutes since the log started. For example, 125 minutes is shown as 2
    	// hours and 5 minutes. The figure is shown only when start_time is non-zero.
    	long elapsed_time = (ctime - loc.start_time) / (1000 * 60);
    	text += getString(R.string.location02);

    	if (loc.start_time != 0) {
    		text += (elapsed_time / 60) + getString(R.string.unit_hour) +
    				(elapsed_time % 60) + getString(R.string.unit_minute);
    	}
    	text += getString(R.string.location03) + loc.distance + "km";
     
    	// ======現在地処理 gps lat lon altitude============
    	text += getString(R.string.location10) ;
    	text += getString(R.string.location11) ;
    	if (loc.gps) {
    		text += loc.lat;
    	}// end of if
    	text += getString(R.string.location12) ;
    	if (loc.gps) {
    		text += loc.lon;
    	}// end of if
    	text += getString(R.string.location13) ;
    	if (loc.gps) {
    		text += loc.alt + "m";
    	}// end of if

    	// ======目的地処理 dest_name dest_dist dest_airt============
    	text += getString(R.string.location20) ;
    	text += getString(R.string.location21) ;
    	if (loc.gps && (loc.dest_name != null)) {
    		text += loc.dest_name;
    	}// end of if
    	text += getString(R.string.location22) ;
    	if (loc.gps && (loc.dest_name != null)) {
    		text += loc.dest_dist + "km";
    	}// end of if
    	text += getString(R.string.location23) ;
    	if (loc.gps && (loc.dest_name != null)) {
    		text += loc.dest_airt + getString(R.string.degree);
    	}// end of if

    	tv.setText(text);
    	tv.setPadding(10, 0, 0, 0);
    	tv.setTextSize(20);

    	ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			setResult(RESULT_OK);
    		}
    	});/* end of Listener */
    	ad.create();
    	ad.show();

    }// end of processLocation
    
    
    // ==========ヘルプ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
    void processAbout() {
        // The version name stays empty if the package lookup fails. Web links in the text are made
        // clickable.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);  
        TextView tv = new TextView(this);
        ad.setView(tv);
        ad.setIcon(R.drawable.icon);
        
        PackageManager pm = getPackageManager();
        String versionName = new String();
        try {
        	versionName = pm.getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        ad.setTitle(getString(R.string.app_name));
        
        String text = getString(R.string.version) + versionName;
        
        text += getString(R.string.mapPaht) + pref_DirHome;
        text += getString(R.string.dataPath) + mMainPath;
        text += getString(R.string.website);
        text += getString(R.string.copyright);
        tv.setText(text);

        tv.setPadding(20, 0, 0, 0);
        tv.setTextSize(16);
        Linkify.addLinks(tv, Linkify.WEB_URLS);
        
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	setResult(RESULT_OK);
            }
        });/* end of Listener */ 
        ad.create();
        ad.show();
        
    }// end of processAbout
    
    /**
     * On confirmation, log_exec is saved as false before the service is stopped, so readPreference
     * and processTrackLog on the next launch do not restart logging. The activity then finishes.
     */
    private void  processEnd() { 
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.app_name));
        ad.setMessage(getString(R.string.CONFARM));
        
        ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// ログサービスの停止
            	SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(YamaNavi.this);
        		SharedPreferences.Editor defaultEditor= defaultPref.edit();
        		defaultEditor.putBoolean("log_exec", false);
        		defaultEditor.commit();
            	if (isServiceRunning() == true) {
            		processStopService();
        		}// end of if
                finish();
            }
        });

        ad.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        
        ad.create();
        ad.show();
    }// end of processEnd

} // end of class YamaNavi
