/*
 * Runs a settings screen whose fragment loads a preference layout, fills summaries and list
 * entries from the stored shared preferences, and handles every change through one shared
 * listener. Folder navigation lives in static fields (current path, its parent, last chosen child
 * name). onCreate seeds them from "dir_home", and setHomeDirectory updates them as the user steps
 * into a child folder or up one level. Each step rewrites "dir_home" and rebuilds the home and map
 * lists from the file system. Picking a different map folder resets the stored route name. Color
 * and size lists store an index string that picks the summary text from the matching resource
 * array.
 */
package dalleria.iwana.yamanavi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hosts SimplePrefFragment as its whole content. It also stores itself in mContext, which the
 * fragment's error dialog relies on, so this activity must be created before that dialog can
 * appear.
 */
@SuppressLint("NewApi")
public class YamaNaviSetting extends Activity 
{
	private static final String TAG = "YamaNaviSetting";
	/**
	 * Absolute path of the folder being browsed, such as "/sdcard/maps". setHomeDirectory appends
	 * a child name to it or replaces it with save_home_name_upper.
	 */
	private static String save_home_name;
	/**
	 * Name of the child folder last stepped into, or "" after stepping up. setHomeDirectory uses
	 * it to re-select a matching list entry.
	 */
	private static String save_home_name_temp;
	/**
	 * Parent of save_home_name, computed with getUpperDirectory. For "/sdcard/maps" it is
	 * "/sdcard"; for a top-level folder or the root it is "/".
	 */
	private static String save_home_name_upper;
	/**
	 * Last map folder name, compared in setSelectedMap so the route is reset only on a real
	 * change.
	 */
	private static String save_map_name;
	private static String save_route_name;
	/**
	 * Set in the activity's onCreate. showDialog uses it as the dialog context and casts it to
	 * Activity to set the result.
	 */
	static Context mContext;
	
	private static int mChanged = 0;

	public static class SimplePrefFragment extends PreferenceFragment 
	{
	/**
	 * Single listener shared by every preference that needs a summary or dependent list refreshed.
	 * It dispatches on the preference key.
	 */
	Preference.OnPreferenceChangeListener onChange = new Preference.OnPreferenceChangeListener() 
		{
    		public boolean onPreferenceChange(Preference pref, Object cdata) 
    		{
				KLog.d(TAG, "Event="+cdata);
				KLog.d(TAG, "Event="+pref);
				
    			if ( pref.getKey().equals("dir_home_temp") ) {
    				setHomeDirectory((String)cdata);
    		    }else if ( pref.getKey().equals("dir_map") ) {
    		    	setSelectedMap((String)cdata);
    		    }else if ( pref.getKey().equals("log_disp") ) {
    		    	setTrackLog((String)cdata);
    		    }else if ( pref.getKey().equals("log_interval") ) {
    		    	setTrackLogInterval((String)cdata);
    		    	// The listener returns this result, so a false result makes the
    		    	// EditTextPreference discard the typed interval. setTrackLogInterval has
    		    	// already shown an error dialog in that case.
    		    	return C.NumericCheck((String)cdata);
    		    }else if ( pref.getKey().equals("screen_orient") ) {
    		    	setScreenOrientSummary((String)cdata);
    		    }else if ( pref.getKey().equals("tracklog_color") ) {
    		    	setTracklogColor((String)cdata);
    		    }else if ( pref.getKey().equals("tracklog_size") ) {
    		    	setTracklogSize((String)cdata);
    		    }else if ( pref.getKey().equals("route_color") ) {
    		    	setRouteColor((String)cdata);
    		    }else if ( pref.getKey().equals("route_size") ) {
    		    	setRouteSize((String)cdata);
    		    }else if ( pref.getKey().equals("font_color") ) {
    		    	setFontColor((String)cdata);
    		    }else if ( pref.getKey().equals("font_size") ) {
    		    	setFontSize((String)cdata);
    		    }else if ( pref.getKey().equals("current_color") ) {
    		    	setCurrentColor((String)cdata);
    		    }else if ( pref.getKey().equals("current_size") ) {
    		    	setCurrentSize((String)cdata);
    		    }else if ( pref.getKey().equals("target_color") ) {
    		    	setTargetColor((String)cdata);
    		    }else if ( pref.getKey().equals("target_size") ) {
    		    	setTargetSize((String)cdata);
    		    }
    			// Every other change is accepted. The listener runs before the preference saves the
    			// value, and returning true then stores cdata under the key. The handlers above
    			// only refresh summaries, entries and dependent prefs.
    			return true;
    		}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
    		super.onCreate(savedInstanceState);
    		
 	        // Inflates the preference hierarchy before any findPreference call below; those calls
 	        // would return null without it.
 	        addPreferencesFromResource(R.layout.pref);
    		SharedPreferences data = getPreferenceScreen().getSharedPreferences();

    		// The default "/" makes the first run browse from the file system root.
    		String path = data.getString("dir_home", "/");
    		data.getString("work_path", "/");
    		save_home_name = path;

    		String temp = data.getString("dir_home_temp", "YamaNavi");
    		save_home_name_temp = temp;
    		String dir = data.getString("dir_map", null);
    		save_map_name = dir;
    		String route = data.getString("name_route", getString(R.string.NODISP));
    		save_route_name = route;

    		// Takes the last path segment ("/sdcard/YamaNavi" gives "YamaNavi") and also writes it
    		// under "dir_home_temp". The list preference's stored value then names the current
    		// folder.
    		save_home_name_temp = getMapDirectory(path);
    		// Seeds the parent path so that choosing the up entry works on the first selection.
    		save_home_name_upper = getUpperDirectory(path);
    		
    		/* Home Directory */
    		ListPreference dir_home = (ListPreference)findPreference("dir_home_temp");
    		// The summary shows the full path, while the entries below are only child names
    		// relative to it.
    		dir_home.setSummary(getString(R.string.COURRENT) + path);
    		// getHomeList returns an array on every path. For a readable folder other than "/" it
    		// starts with the up-directory label.
    		String[] homes = getHomeList(save_home_name);
    		if ( homes != null ) {
    			dir_home.setEntries(homes);
    			dir_home.setEntryValues(homes);
    		}
    		dir_home.setOnPreferenceChangeListener(onChange);

    		/* Map Directory */
    		ListPreference dir_map = (ListPreference)findPreference("dir_map");
    		dir_map.setSummary(getString(R.string.COURRENT) + dir);
    		// Map folders are the visible subfolders of the home path. An unreadable home path
    		// yields an empty array, so the map list has no entries.
    		String[] list = getMapList(path);
    		if ( list != null ) {
    			dir_map.setEntries(list);
    			dir_map.setEntryValues(list);
    		}
    		dir_map.setOnPreferenceChangeListener(onChange);

    		/* Tracklog Start/Stop */
    		boolean current_stat = data.getBoolean("log_exec", false);
    		CheckBoxPreference log_exec = (CheckBoxPreference)findPreference("log_exec");
    		// Keeps the checkbox and its default in step with the stored "log_exec" value.
    		log_exec.setChecked(current_stat);
    		log_exec.setDefaultValue(current_stat);

    		/* Tracklog Interval */
    		String log_interval = data.getString("log_interval", getString(R.string.LOG_INTERVAL));
    		EditTextPreference log_interval_pref = (EditTextPreference)findPreference("log_interval");
    		log_interval_pref.setSummary(log_interval + getString(R.string.SECOND));
    		log_interval_pref.setOnPreferenceChangeListener(onChange);

    		/* Screen Orientation */
    		ListPreference screen_orient = (ListPreference)findPreference("screen_orient");
    		String orient = data.getString("screen_orient", "Unspecified");
    		// Matches the stored value against the orientation entry values, so the summary shows
    		// the readable label rather than the raw value.
    		setScreenOrientSummary(orient);
    		screen_orient.setOnPreferenceChangeListener(onChange);

    		/* Tracklog Color */
    		ListPreference tracklog_color = (ListPreference)findPreference("tracklog_color");
    		// Color and size lists store the index as a string. The stored value is parsed and
    		// used to index the entries array; the default "3" picks the fourth entry. A stored
    		// value outside the array's range throws here. setValueIndex writes back the entry
    		// value at that index.
    		int tracklog_color_value = Integer.parseInt(data.getString("tracklog_color", "3"));
    		String[] tracklog_color_entries = getResources().getStringArray(R.array.tracklog_color_entries);
    		tracklog_color.setSummary(tracklog_color_entries[tracklog_color_value]);
    		tracklog_color.setValueIndex(tracklog_color_value);
    		tracklog_color.setOnPreferenceChangeListener(onChange);

    		/* Tracklog Size */
    		ListPreference tracklog_size = (ListPreference)findPreference("tracklog_size");
    		// Same index scheme as the tracklog color, with default index 2. Every color and size
    		// block below follows this pattern with its own array and default.
    		int tracklog_size_value = Integer.parseInt(data.getString("tracklog_size", "2"));
    		String[] tracklog_size_entries = getResources().getStringArray(R.array.tracklog_size_entries);
    		tracklog_size.setSummary(tracklog_size_entries[tracklog_size_value]);
    		tracklog_size.setValueIndex(tracklog_size_value);
    		tracklog_size.setOnPreferenceChangeListener(onChange);

    		/* Route Color */
    		ListPreference route_color = (ListPreference)findPreference("route_color");
    		int route_color_value = Integer.parseInt(data.getString("route_color", "0"));
    		String[] route_color_entries = getResources().getStringArray(R.array.route_color_entries);
    		route_color.setSummary(route_color_entries[route_color_value]);
    		route_color.setValueIndex(route_color_value);
    		route_color.setOnPreferenceChangeListener(onChange);

    		/* Route Size */
    		ListPreference route_size = (ListPreference)findPreference("route_size");
    		int route_size_value = Integer.parseInt(data.getString("route_size", "2"));
    		String[] route_size_entries = getResources().getStringArray(R.array.route_size_entries);
    		route_size.setSummary(route_size_entries[route_size_value]);
    		route_size.setValueIndex(route_size_value);
    		route_size.setOnPreferenceChangeListener(onChange);

    		/* Font Color */
    		ListPreference font_color = (ListPreference)findPreference("font_color");
    		int font_color_value = Integer.parseInt(data.getString("font_color", "0"));
    		String[] font_color_entries = getResources().getStringArray(R.array.font_color_entries);
    		font_color.setSummary(font_color_entries[font_color_value]);
    		font_color.setValueIndex(font_color_value);
    		font_color.setOnPreferenceChangeListener(onChange);

    		/* Font Size */
    		ListPreference font_size = (ListPreference)findPreference("font_size");
    		int font_size_value = Integer.parseInt(data.getString("font_size", "1"));
    		String[] font_size_entries = getResources().getStringArray(R.array.font_size_entries);
    		font_size.setSummary(font_size_entries[font_size_value]);
    		font_size.setValueIndex(font_size_value);
    		font_size.setOnPreferenceChangeListener(onChange);

    		/* Current Color */
    		ListPreference current_color = (ListPreference)findPreference("current_color");
    		int current_color_value = Integer.parseInt(data.getString("current_color", "0"));
    		String[] current_color_entries = getResources().getStringArray(R.array.current_color_entries);
    		current_color.setSummary(current_color_entries[current_color_value]);
    		current_color.setValueIndex(current_color_value);
    		current_color.setOnPreferenceChangeListener(onChange);

    		/* Current Size */
    		ListPreference current_size = (ListPreference)findPreference("current_size");
    		int current_size_value = Integer.parseInt(data.getString("current_size", "1"));
    		String[] current_size_entries = getResources().getStringArray(R.array.current_size_entries);
    		current_size.setSummary(current_size_entries[current_size_value]);
    		current_size.setValueIndex(current_size_value);
    		current_size.setOnPreferenceChangeListener(onChange);

    		/* Target Color */
    		ListPreference target_color = (ListPreference)findPreference("target_color");
    		int target_color_value = Integer.parseInt(data.getString("target_color", "3"));
    		String[] target_color_entries = getResources().getStringArray(R.array.target_color_entries);
    		target_color.setSummary(target_color_entries[target_color_value]);
    		target_color.setValueIndex(target_color_value);
    		target_color.setOnPreferenceChangeListener(onChange);

    		/* Target Size */
    		ListPreference target_size = (ListPreference)findPreference("target_size");
    		int target_size_value = Integer.parseInt(data.getString("target_size", "1"));
    		String[] target_size_entries = getResources().getStringArray(R.array.target_size_entries);
    		target_size.setSummary(target_size_entries[target_size_value]);
    		target_size.setValueIndex(target_size_value);
    		target_size.setOnPreferenceChangeListener(onChange);
	    }

		@Override
	    public void onDestroy()
	    {
			KLog.d(TAG, "onDestroy " + mChanged );
            super.onDestroy();
	    }

	    /**
	     * Collects the names of visible subfolders and sorts them. Except at "/", an up-directory
	     * label is added at index 0. If listFiles returns null (path missing, not a folder or
	     * unreadable), the result is just that label. Example: "/sdcard" holding "b", "a" and ".x"
	     * gives [up label, "a", "b"].
	     */
	    public String[] getHomeList( String path ) {
    		File dir_home  = new File(path);
			File[] files = dir_home.listFiles();
			String[] rc;
			if ( files != null ) {
				List<String> dir_array = new ArrayList<String>();
				for (File file : files) {
					if ( file.isDirectory() && !file.isHidden() ) {
						String name = file.getName();
						// Files with a leading dot are excluded even where isHidden does not
						// report them. Names from listFiles are non-empty, so substring(0, 1)
						// cannot fail here.
						if ( !name.substring(0, 1).equals(".") ) {
							dir_array.add(name);
						}
					}
				}
				// String natural order is case-sensitive, so "Zeta" sorts before "alpha".
				Collections.sort(dir_array);
				if ( path.equals("/") ) {
					rc = new String[dir_array.size()];
					for ( int i = 0; i < dir_array.size(); i++ ) {
						rc[i] = dir_array.get(i);
					}
				}else {
					rc = new String[dir_array.size()+1];
					rc[0] = getString(R.string.upper_directory);
					for ( int i = 0; i < dir_array.size(); i++ ) {
						rc[i+1] = dir_array.get(i);
					}
				}
				return rc;
			}else {
				rc = new String[1];
				rc[0] = getString(R.string.upper_directory);
				return rc;
			}
	    }

	    /**
	     * Same visible-subfolder filter and sort as getHomeList, but without an up entry. An
	     * unlistable path returns an empty array instead of null.
	     */
	    public String[] getMapList( String path ) {
    		File dir_home  = new File(path);
			File[] files = dir_home.listFiles();
			String[] rc;
			if ( files != null ) {
				List<String> dir_array = new ArrayList<String>();
				for (File file : files) {
					if ( file.isDirectory() && !file.isHidden() ) {
						String name = file.getName();
						if ( !name.substring(0, 1).equals(".") ) {
							dir_array.add(name);
						}
					}
				}
				Collections.sort(dir_array);
				rc = new String[dir_array.size()];
				for ( int i = 0; i < dir_array.size(); i++ ) {
					rc[i] = dir_array.get(i);
				}
				return rc;
			}else {
				rc = new String[0];
				return rc;
			}
	    }

	    /**
	     * Returns the no-display label followed by the names ending in ".gpx", in listFiles order
	     * with no sorting. The suffix test is case-sensitive, so "route.GPX" is left out. With no
	     * matches the result is the label alone.
	     */
	    public String[] getRouteList( String path ) {
    		File dir_home  = new File(path);
			File[] files = dir_home.listFiles(getFileExtensionFilter(".gpx"));
			String[] rc;
			if ( files != null && files.length != 0 ) {
				rc = new String[files.length+1];
				rc[0] = getString(R.string.NODISP);
				for ( int i = 0; i < files.length; i++ ) {
					rc[i+1] = files[i].getName();
				}
				return rc;
			}else {
				rc = new String[1];
				rc[0] = getString(R.string.NODISP);
				return rc;
			}
	    }

	    /**
	     * Accepts only names of exactly eight digits plus ".bin", such as "12345678.bin". These
	     * are sorted with FileNameComparator and placed after two fixed labels, no-display and
	     * today. Unlike getRouteList, an empty or unlistable folder gives an empty array with no
	     * labels.
	     */
	    public String[] getLogList( String path ) {
	    	KLog.d(TAG, "getLogList path=" + path);
    		File dir_home  = new File(path);
			File[] files = dir_home.listFiles(getFileRegexFilter("[0-9]{8}\\.bin"));
			String[] rc;
			if ( files != null && files.length != 0 ) {
			    Arrays.sort(files,new FileNameComparator());
			    
				rc = new String[files.length+2];
				rc[0] = getString(R.string.NODISP);
				rc[1] = getString(R.string.TODAY);
				for ( int i = 0; i < files.length; i++ ) {
					rc[i+2] = files[i].getName();
				}
				return rc;
			}else {
				rc = new String[0];
				return rc;
			}
	    }


	    /**
	     * The argument is a regular expression matched against the entire file name, not a suffix.
	     */
	    public static FilenameFilter getFileRegexFilter(String pattern) {
    	  // Copied into a final local so the anonymous filter can capture it.
    	  final String _pattern = pattern;
    	  return new FilenameFilter() {
    	    public boolean accept(File file, String name) {
    	      // For example "[0-9]{8}\\.bin" accepts "12345678.bin" but rejects "x12345678.bin"
    	      // and "12345678.bin.bak".
    	      boolean ret = name.matches(_pattern);
    	      return ret;
    	    }
    	  };
    	}

	    /**
	     * Returns a filter that keeps names ending with the given text, compared case-sensitively.
	     */
	    public static FilenameFilter getFileExtensionFilter(String extension) {
    	  final String _extension = extension;
    	  return new FilenameFilter() {
    	    public boolean accept(File file, String name) {
    	      boolean ret = name.endsWith(_extension);
    	      return ret;
    	    }
    	  };
    	}

	    /**
	     * Steps the browsed folder down or up one level, then refreshes the home list, persists
	     * the path and refreshes the map list. Trace: home "/sdcard" with upper "/" and choice
	     * "maps" gives upper "/sdcard", home "/sdcard/maps" and temp "maps". Choosing the up label
	     * then gives home "/sdcard", upper "/" and temp "".
	     */
	    final void setHomeDirectory( String home) {
    		// The comparison ignores case, so a real folder whose name equals the up-directory
    		// label in any case is treated as stepping up.
    		if ( home.equalsIgnoreCase(getString(R.string.upper_directory))) {
	    	  	save_home_name = save_home_name_upper;
	    	  	save_home_name_upper = getUpperDirectory(save_home_name_upper);
	    	  	save_home_name_temp = "";
	    	}else {
	    		save_home_name_upper = save_home_name;
	    		if ( save_home_name.equals("/") ) {
	    			// At the root no separator is added, so "/" plus "sdcard" becomes "/sdcard"
	    			// rather than "//sdcard".
	    			save_home_name += home;
	    		}else {
	    			save_home_name += "/" + home;
	    		}
	    		save_home_name_temp = home;
	    	}

    		ListPreference dir_home = (ListPreference)findPreference("dir_home_temp");
    		dir_home.setSummary(getString(R.string.COURRENT) + save_home_name);

    		String[] homes = getHomeList(save_home_name);
    		if ( homes != null ) {
    			dir_home.setEntries(homes);
    			dir_home.setEntryValues(homes);
    		}
    		// Scanning starts at index 2. After stepping up, save_home_name_temp is "" and no
    		// entry matches.
    		for ( int i = 2; i < homes.length; i++ ) {
    			if ( homes[i].equals(save_home_name_temp)) {
    				dir_home.setValueIndex(i);
    			}
    		}

    		// Persisting "dir_home" lets the next onCreate resume browsing from this folder.
    		setPrefHomeDirectory(save_home_name);

    		// Only the map entries are rebuilt here. The map summary and the stored "dir_map"
    		// value keep their old text until the user picks a map.
    		ListPreference dir_map = (ListPreference)findPreference("dir_map");
    		String[] list = getMapList(save_home_name);
    		if ( list != null ) {
    			dir_map.setEntries(list);
    			dir_map.setEntryValues(list);
    		}
	    }

	    /**
	     * Choosing the same map again changes nothing. A different map updates the summary,
	     * remembers the name and resets the stored route.
	     */
	    final void setSelectedMap( String map ) {
    		if ( !map.equals(save_map_name) ) {
        		ListPreference dir_map = (ListPreference)findPreference("dir_map");
    			dir_map.setSummary(getString(R.string.COURRENT) + map);
        		save_map_name = map;
        		setResetRoute();
        	}
	    }

	    final void setTrackLog( String tracklog ) {
    		ListPreference log_disp = (ListPreference)findPreference("log_disp");
    		log_disp.setSummary(tracklog);
	    }

	    /**
	     * On a failed check the summary keeps its previous text and an error dialog is shown
	     * instead.
	     */
	    final void setTrackLogInterval( String interval ) {
    		EditTextPreference log_interval = (EditTextPreference)findPreference("log_interval");
    		if ( C.NumericCheck(interval) ) {
        		log_interval.setSummary(interval + getString(R.string.SECOND));
    		}else {
    			showDialog(mContext,android.R.drawable.ic_dialog_alert,getString(R.string.ERROR),getString(R.string.INVALID));
    		}
	    }

	    /**
	     * Both the builder and the OK handler use the static mContext, which must therefore be the
	     * hosting Activity. Pressing OK sets RESULT_OK on it.
	     */
	    public static void showDialog(Context context, int icon, String title, String text) 
	    {
	        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
	        ad.setIcon(icon);
	        ad.setTitle(title);
	        ad.setMessage(text);
	        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog,int whichButton)
	            {
		            ((Activity)mContext).setResult(Activity.RESULT_OK);
	            }
	        });
	        ad.create();
	        ad.show();
	    }

	    /**
	     * Pairs entries[i] with values[i], so both resource arrays must list orientations in the
	     * same order. A value with no match leaves the summary and the selection unchanged.
	     */
	    final void setScreenOrientSummary( String orient ) {
    		ListPreference screen_orient = (ListPreference)findPreference("screen_orient");
			String[] entries = getResources().getStringArray(R.array.screen_orient_entries);
			String[] values = getResources().getStringArray(R.array.screen_orient_entryvalues);
			for (int i = 0; i < entries.length; i++) {
				if ( orient.equals(values[i]) ) {
	    			screen_orient.setSummary(entries[i]);
        			screen_orient.setValueIndex(i);
	    			break;
				}
    		}
	    }

	    private void setFontColorx( String color ) {
    		ListPreference font_color = (ListPreference)findPreference("font_color");
			int font_color_value = Integer.valueOf(color);
    		String[] font_color_entries = getResources().getStringArray(R.array.font_color_entries);
    		font_color.setSummary(font_color_entries[font_color_value]);
    		font_color.setValueIndex(font_color_value);
	    }

	    /**
	     * Integer.valueOf throws NumberFormatException on non-numeric text, and an index outside
	     * the entries array throws ArrayIndexOutOfBoundsException. The setters below share both
	     * conditions.
	     */
	    final void setTracklogColor( String color ) {
    		ListPreference tracklog_color = (ListPreference)findPreference("tracklog_color");
			int tracklog_color_value = Integer.valueOf(color);
    		String[] tracklog_color_entries = getResources().getStringArray(R.array.tracklog_color_entries);
    		tracklog_color.setSummary(tracklog_color_entries[tracklog_color_value]);
    		tracklog_color.setValueIndex(tracklog_color_value);
	    }

	    final void setTracklogSize( String size ) {
    		ListPreference tracklog_size = (ListPreference)findPreference("tracklog_size");
			int tracklog_size_value = Integer.valueOf(size);
    		String[] tracklog_size_entries = getResources().getStringArray(R.array.tracklog_size_entries);
    		tracklog_size.setSummary(tracklog_size_entries[tracklog_size_value]);
    		tracklog_size.setValueIndex(tracklog_size_value);
	    }

	    final void setRouteColor( String color ) {
    		ListPreference route_color = (ListPreference)findPreference("route_color");
			int route_color_value = Integer.valueOf(color);
    		String[] route_color_entries = getResources().getStringArray(R.array.route_color_entries);
    		route_color.setSummary(route_color_entries[route_color_value]);
    		route_color.setValueIndex(route_color_value);
	    }

	    final void setRouteSize( String size ) {
    		ListPreference route_size = (ListPreference)findPreference("route_size");
			int route_size_value = Integer.valueOf(size);
    		String[] route_size_entries = getResources().getStringArray(R.array.route_size_entries);
    		route_size.setSummary(route_size_entries[route_size_value]);
    		route_size.setValueIndex(route_size_value);
	    }

	    final void setFontColor( String color ) {
    		ListPreference font_color = (ListPreference)findPreference("font_color");
			int font_color_value = Integer.valueOf(color);
    		String[] font_color_entries = getResources().getStringArray(R.array.font_color_entries);
    		font_color.setSummary(font_color_entries[font_color_value]);
    		font_color.setValueIndex(font_color_value);
	    }

	    final void setFontSize( String size ) {
    		ListPreference font_size = (ListPreference)findPreference("font_size");
			int font_size_value = Integer.valueOf(size);
    		String[] font_size_entries = getResources().getStringArray(R.array.font_size_entries);
    		font_size.setSummary(font_size_entries[font_size_value]);
    		font_size.setValueIndex(font_size_value);
	    }

	    final void setCurrentColor( String color ) {
    		ListPreference current_color = (ListPreference)findPreference("current_color");
			int current_color_value = Integer.valueOf(color);
    		String[] current_color_entries = getResources().getStringArray(R.array.current_color_entries);
    		current_color.setSummary(current_color_entries[current_color_value]);
    		current_color.setValueIndex(current_color_value);
	    }

	    final void setCurrentSize( String size ) {
    		ListPreference current_size = (ListPreference)findPreference("current_size");
			int current_size_value = Integer.valueOf(size);
    		String[] current_size_entries = getResources().getStringArray(R.array.current_size_entries);
    		current_size.setSummary(current_size_entries[current_size_value]);
    		current_size.setValueIndex(current_size_value);
	    }

	    final void setTargetColor( String color ) {
    		ListPreference target_color = (ListPreference)findPreference("target_color");
			int target_color_value = Integer.valueOf(color);
			String[] target_color_entries = getResources().getStringArray(R.array.target_color_entries);
    		target_color.setSummary(target_color_entries[target_color_value]);
    		target_color.setValueIndex(target_color_value);
	    }

	    final void setTargetSize( String size ) {
    		ListPreference target_size = (ListPreference)findPreference("target_size");
			int target_size_value = Integer.valueOf(size);
    		String[] target_size_entries = getResources().getStringArray(R.array.target_size_entries);
    		target_size.setSummary(target_size_entries[target_size_value]);
    		target_size.setValueIndex(target_size_value);
	    }

	    /**
	     * commit writes synchronously, so the reset route name is stored before this handler
	     * returns.
	     */
	    private void setResetRoute() 
	    {
    		SharedPreferences data 		= getPreferenceScreen().getSharedPreferences();
    		SharedPreferences.Editor editor 	= data.edit();
    		editor.putString("name_route", getString(R.string.NODISP));
    		editor.commit();
	    }

	    /**
	     * Drops the last path segment. "/a/b/c" splits into ["", "a", "b", "c"] and the loop keeps
	     * indices 1 and 2, giving "/a/b". "/a" leaves nothing and falls back to "/". "/" splits
	     * into an empty array, which also yields "/".
	     */
	    private String getUpperDirectory( String path ) {
	    	String[] temps = path.split("/");
	    	int count = temps.length;
	    	String newpath = "";
	    	for ( int i = 1; i < (count-1); i++ ) {
    			newpath += "/" + temps[i];
	    	}
	    	if ( newpath.equals("")) newpath = "/";
	    	return newpath;
	    }

	    /**
	     * Returns the last path segment ("/a/b" gives "b") and stores it under "dir_home_temp" as
	     * a side effect. For "/" the split is empty, so the result is "/".
	     */
	    private String getMapDirectory( String path ) {
	    	String temp;
	    	String[] temps = path.split("/");
	    	int count = temps.length;
	    	if ( count < 1 ) {
	    		temp = "/";
	    	}else {
	    		temp = temps[count-1];
	    	}

    		SharedPreferences data 		= getPreferenceScreen().getSharedPreferences();
    		SharedPreferences.Editor editor 	= data.edit();
    		editor.putString("dir_home_temp", temp);
    		editor.commit();
	    	return temp;
	    }

	    /**
	     * Stores the absolute browsed path under "dir_home", the key onCreate reads first.
	     */
	    private void setPrefHomeDirectory( String home ) 
	    {
    		SharedPreferences data 		= getPreferenceScreen().getSharedPreferences();
    		SharedPreferences.Editor editor 	= data.edit();
    		editor.putString("dir_home", home);
    		editor.commit();
	    }
	}
	
    private SimplePrefFragment mFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Set before the fragment is attached, so the fragment's dialogs have a context from the
        // start.
        mContext = this;
        
    	mFragment = new SimplePrefFragment();
        // Replacing android.R.id.content makes the fragment the whole screen, with no separate
        // layout file.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean rc;
        switch (item.getItemId()) {
        // The action-bar up arrow, enabled in onCreate, simply closes this screen.
        case android.R.id.home:
            finish();
            rc = true;
            break;
        default:
            rc = super.onOptionsItemSelected(item);
            break;
        }
        return rc;
    }

	@Override
    public void onDestroy()
    {
		KLog.d(TAG, "onDestroy " + mChanged );
        super.onDestroy();
    }
}
