/*
 * Shared constants: string identifiers, lookup tables of colors, widths and font sizes picked by
 * index, limits and counts, menu and request codes, and scale bounds. Every member is static and
 * final. The arrays are final references only, so any code can still change their elements.
 */
package dalleria.iwana.yamanavi;

public class ComDef {
	public static final boolean DEBUG = false;

	public static final String CURRENT_PLACE      = "current_place";
	public static final String TRACKLOG_SIZE      = "tracklog_size";
	public static final String ROUTE_SIZE         = "route_size";
	public static final String TARGET_COLOR       = "target_color";
	public static final String TRACKLOG_COLOR     = "tracklog_color";
	public static final String ROUTE_COLOR        = "route_color";
	public static final String DIR_HOME_TEMP      = "dir_home_temp";
	public static final String WORK_PATH          = "work_path";
	public static final String DIR_HOME           = "dir_home";
	public static final String DIR_MAP            = "dir_map";
	public static final String SCREEN_ORIENT      = "screen_orient";
	public static final String SCREEN_MODE        = "screen_mode";
	public static final String FONT_SIZE          = "font_size";

	public static final String PALERTS_I          = "Palerts_i";
	public static final String PALERTS_DISTANCE   = "Palerts_distance";
	public static final String PALERTS_D          = "Palerts_d";
	public static final String PALERTS_G          = "Palerts_g";
	public static final String PALERTS_NAME       = "Ralerts_name";
	public static final String PALERTS_X          = "Palerts_x";
	public static final String PALERTS_Y          = "Palerts_y";
	public static final String PALERTS_FLAG       = "Palerts_flag";
	public static final String CBWAYPOINT         = "CBwaypoint";
	
	public static final String LOG_INTERVAL          = "log_interval";
	
	public static final double MAP_LIMIT1 = 10000000.0;
	public static final double MAP_LIMIT2 = 1000000.0;

	public static final String ROUTE_NAME = "name_route";

	// 東京の座標(初期値)
	public static final float A_TOKYO = (float)0.0;
	public static final float X_TOKYO = (float)139.42;
	public static final float Y_TOKYO = (float)35.41;

	/**
	 * Seven entries, index 0 to 6. ROUTE_COLOR_VALUE holds the same list, so one index picks
	 * matching colors for track and route. The first entry is computed from a generated resource
	 * attribute id, so it changes if that id does.
	 */
	public static final int[] TRACK_COLOR_VALUE = {
		-R.attr.windowActionBar,
		-1593859936,
		-2147418368,
		-2147483393,
		-1325400320,
		-2134025124,
		Integer.MIN_VALUE
	};
	
	public static final int[] ROUTE_COLOR_VALUE = {
		-R.attr.windowActionBar,
		-1593859936,
		-2147418368,
		-2147483393,
		-1325400320,
		-2134025124,
		Integer.MIN_VALUE
	};

	public static final String CURRENT_COLOR      = "current_color";
	/**
	 * CURRENT_COLOR_VALUE and FONT_COLOR_VALUE hold identical lists. TARGET_COLOR_VALUE differs
	 * only in its last entry, so all three take the same indexes, 0 to 6.
	 */
	public static final int[] CURRENT_COLOR_VALUE = {
		-1057030144,
		-1056989024,
		-1073676544,
		-1073741569,
		-1056964864,
		-1060283300,
		-1073741824
	};

	public static final int[] TARGET_COLOR_VALUE = {
		-1057030144,
		-1056989024,
		-1073676544,
		-1073741569,
		-1056964864,
		-1060283300,
		-1946157056
	};
	
	public static final String FONT_COLOR        = "font_color";
	public static final int FONT_COLOR_VALUE[]   = {
		-1057030144,
		-1056989024,
		-1073676544,
		-1073741569,
		-1056964864,
		-1060283300,
		-1073741824
	};

	/**
	 * Three sizes, so a valid index is 0 to 2.
	 */
	public static final float FONT_SIZE_VALUE[]   = {
		12,
		18,
		24
	};

	public static final String CURRENT_WIDTH              = "current_size";
	public static final String TARGET_WIDTH               = "target_size";
	/**
	 * Index i gives width i+1, e.g. index 3 gives 4. Valid indexes are 0 to 7, as in
	 * TARGET_WIDTH_VALUE.
	 */
	public static final float CURRENT_WIDTH_VALUE[]       = {
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8
	};

	public static final float TARGET_WIDTH_VALUE[]   = {
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8
	};

	/**
	 * Only four steps, each equal to twice its index plus two: index 0 gives 2 and index 3 gives
	 * 8.
	 */
	public static final float WIDTH_VALUE[]   = {
		2,
		4,
		6,
		8
	};

	public static final int MAX_POINT = 1000;
	public static final int MAX_LOG_COUNT = 10000;
	public static final int ROUTE_MAX = 4000;
	public static final double DISTANCE_LIMIT = 200;

	public static final double KM = 1000.0;
	public static final int LOG_SIZE = 32;
	
	/**
	 * 3 * 1000 evaluates to 3000 as a long.
	 */
	public static final long GPS_INTERVAL_CURRENT_PLACE = 3 * 1000;
	
	public static final String LOG_DISP = "log_disp";
	public static final String LOG_EXEC = "log_exec";
	
	/**
	 * Menu codes are distinct values from 0 to 10, so a new entry needs an unused number to stay
	 * distinguishable.
	 */
	public static final int MENU_SETTING = 0;
	public static final int MENU_ROUTE = 1;
	public static final int MENU_DESTINATION = 2;
	public static final int MENU_JUMP = 3;
	public static final int MENU_EXIT = 4;
	public static final int MENU_MEMO_ADD = 5;
	public static final int MENU_MEMO_DISP = 6;
	public static final int MENU_GPX = 7;
	public static final int MENU_MAIL = 8;
	public static final int MENU_LOCATION = 9;
	public static final int MENU_ABOUT = 10;
	
	/**
	 * The two request codes differ from each other, but they share the numbers 0 and 1 with
	 * MENU_SETTING and MENU_ROUTE.
	 */
	public static final int REQUEST_SETTING = 0;
	public static final int REQUEST_MEMO = 1;

	/**
	 * The bounds are ordered, SCALE_MIN < SCALE_MID < SCALE_MAX, with 1.0 in the middle.
	 */
	public static final double SCALE_MIN = 0.25;
	public static final double SCALE_MID = 1.0;
	public static final double SCALE_MAX = 3.0;

}
