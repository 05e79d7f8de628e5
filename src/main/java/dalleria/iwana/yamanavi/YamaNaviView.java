/*
 * Draws a hiking map, either one bitmap or a grid of numbered tiles, and pans and zooms it around
 * a view centre. On top it draws a scale grid, a route read from a GPX file, waypoints read from a
 * .wpt file, a track log read a little at a time from a binary file, the current GPS position, and
 * a line to the chosen destination. All state is held in static fields: the YamaNavi activity
 * calls the static setters and loaders, and onDraw reads those fields on each redraw.
 * getMapProperty must run first, because it sets the grid, the coordinate bounds and the page
 * sizes that getPathMapImage, getMapImage and the coordinate conversions depend on. Any latitude
 * and longitude becomes a map pixel as map_width × (lon − x1_map) / x_dim and map_height × (y1_map
 * − lat) / y_dim, and then a screen pixel by subtracting (view − screen_half).
 */
package dalleria.iwana.yamanavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class YamaNaviView extends View {
    /**
     * Log tag passed to KLog.d when the track-log file cannot be opened.
     */
    static final String TAG = "YamaNavi";

    // ログ
    static List<Double> longitudes = new ArrayList<Double>(4000);
    /**
     * Kept in step with longitudes, so index i of both lists is one track-log point; ReadLogData
     * appends to both and dispTrackLog clears both when the log path changes.
     */
    static List<Double> latitudes = new ArrayList<Double>(4000);
    /**
     * Time field of the last record ReadLogData read; dispTrackLog compares it with t_gps.
     */
    static long logtime = 0;
    /**
     * Byte offset in the log file up to which records have already been loaded; ReadLogData
     * resumes from here.
     */
    static long prev_len = 0;
    /**
     * Log path that the cached points belong to; dispTrackLog compares it with
     * YamaNavi.get_log_path() to detect a new log.
     */
    static String prev_log_path = "";
    /**
     * Altitude field of the last record read by ReadLogData.
     */
    static double altitude;

    // GPSロケーション情報
    public static double x_view = 0;                           // マップImage　表示中心座標
    /**
     * Together with x_view, this is the map pixel shown at the screen centre, in pixels of the map
     * at the current scale. A map pixel p is drawn at screen position p − (view − screen_half).
     */
    public static double y_view = 0;                           // マップImage　表示中心座標
    /**
     * Intermediate result of getMoveValue; it is copied straight into x_view and y_view.
     */
    private static double x_move = 0;                          // マップ移動後座標
    private static double y_move = 0;                          // マップ移動後座標
    private static double scale = 1.0;                         // スケール変更（拡大・縮小）
    /**
     * Current GPS position in scaled map pixels, recomputed by onDraw only while the position lies
     * inside the map bounds.
     */
    public static double x_current = 0;                        // 現地点座標（ピクセル）
    public static double y_current = 0;                        // 現地点座標（ピクセル）
    /**
     * Last touch action handled by setTouchEvent, or −2 while two fingers are down and −1 after a
     * pinch ends. onDraw skips the overlays while it equals ACTION_MOVE.
     */
    private static int touchEvent = 0;
    /**
     * Anchor point of the drag in progress; getMoveValue pans by the difference between this point
     * and x_up/y_up.
     */
    private static double x_touch = 0;
    private static double y_touch = 0;
    /**
     * Latest finger position, or a key-generated target from setTrackBallScroll; getMoveValue
     * zeroes it after use.
     */
    private static double x_up = 0;
    private static double y_up = 0;
    private static boolean gps_on = false;                     // True時、GPS 稼働
    /**
     * While true, the next in-range fix in onDraw recenters the view on the current position.
     */
    private static boolean gps_first = true;                   // GPS 初回取得情報
    /**
     * Set after the out-of-range warning is shown once; only setGpsFlagInit clears it.
     */
    private static boolean gps_warning = false;                // True時、GPS 範囲外警告表示済み
    private static boolean gps_outrange = false;               // GPS 座標範囲情報
    /**
     * Length of 100 m on screen in pixels, from calRadius; used for the place-mark circle and the
     * grid spacing.
     */
    private static int radius = 0;                             // スケール 目盛（円）半径
    /**
     * Null means no destination: dispTarget then draws nothing and no waypoint marker is filled.
     */
    public static String waypoint_name = null;                 // 目的地点名称
    private static int orientation_mode;                       // 方向センサモード
    public static double waypoint_x = 0;                       // 目的地点座標
    public static double waypoint_y = 0;                       // 目的地点座標
    /**
     * Way_Points, Way_Xs and Way_Ys are kept the same length by getWayPointFile: a name, its
     * longitude and its latitude share one index.
     */
    public static List<String> Way_Points = new ArrayList<String>();
    public static List<Double> Way_Xs = new ArrayList<Double>();
    public static List<Double> Way_Ys = new ArrayList<Double>();
    /**
     * Route longitudes and latitudes in document order from setRouteTbl; Route_Count is kept equal
     * to their size.
     */
    private static  List<Double> Route_Xs = new ArrayList<Double>();
    private static  List<Double> Route_Ys = new ArrayList<Double>();
    private static int Route_Count = 0;
    private static String Route_Color;
    private static int Route_Color_R = 0;
    private static int Route_Color_G = 0;
    private static int Route_Color_B = 0;
    private static int Route_Size = 0;
    /**
     * While true, the pan buttons, the key scroll and getMoveValue callers through
     * setTrackBallScroll leave the view centre alone.
     */
    private static boolean lockOn = false;                     // True時、ロック状態
    private static boolean orientation_on = false;             // True時、スタート
    private static boolean orientation_alive = false;          // True時、スレッド生存
    private static boolean orientation_head = false;           // True時、方向確定?
    private static boolean orientation_lock = false;           // True時、方向固定?
    private static float screen_density = 1;                   // 画面 Density
    /**
     * Number of map tiles, grid_x × grid_y, set by getMapProperty; 1 selects the single-bitmap
     * drawing path.
     */
    private static int page_number;                            // ページ合計枚数
    public static double x_gps = 0;                            // 座標（経度）　度
    public static double y_gps = 0;                            // 座標（緯度）　度
    private static double a_gps = 0;                           // 高度　　　　　ｍ
    private static long t_gps = 0;                             // GPS 最終時間
    /**
     * Holds the whole map for a single-page map, or the last decoded tile while dispMapimage2
     * draws.
     */
    public static Bitmap map_image;                            // マップ Image
    private static boolean grid_on = false;                    // True時、スケール目盛表示
    private static float x_double_touch = 0;                   // ダブルタッチ座標
    private static float y_double_touch = 0;                   // ダブルタッチ座標
    private static double x_disp = 0;                             // ログ表示座標（ピクセル）
    private static double y_disp = 0;                             // ログ表示座標（ピクセル）
    // マップ（地図）の寸法情報
    public static double map_width = 0;
    /**
     * Together with map_width, the map size at the current scale; the _org pair is the size at
     * scale 1.
     */
    public static double map_height = 0;
    public static double map_width_org = 0;                    // マップ　画像全体の幅（Ｘ）
    public static double map_height_org = 0;                   // マップ　画像全体の高さ（Ｙ）
    /**
     * Tile size at the current scale; page_x_org and page_y_org hold the size at scale 1.
     */
    private static double page_x = 0;                          // マップ　画像１枚当たりの幅
    private static double page_y = 0;                          // マップ　画像１枚当たりの高さ
    // 画面（半分）の寸法情報
    private static double x_screen = 0;
    /**
     * x_screen and y_screen hold the view's width and height in pixels, refreshed on every onDraw.
     */
    private static double y_screen = 0;
    public static double x_screen_half = 0;                    //  X　画面　半分の幅
    public static double y_screen_half = 0;                    //  Y  画面　半分の高さ
    private static double page_x_org = 0;
    private static double page_y_org = 0;
    // パレットサイズ情報
    public static int property_current_color;
    /**
     * The property_ fields are filled by setProperty from index strings looked up in ComDef
     * tables; the track and route widths and the font size are multiplied by screen_density.
     */
    public static float property_current_size;
    private static int property_tracklog_color;
    private static int property_tracklog_size;
    private static int property_route_color;
    private static int property_route_size;
    private static int property_target_color;
    private static float property_target_size;
    public static int property_font_color;
    public static float property_font_size;
    // 画面表示の基準座標、縦横寸法の情報
    private static float font_size1 = 0f;                      // small font size
    private static float font_size3 = 0f;                      // large font size
    private static int line_width1 = 0;                        // thin of line
    private static int line_width2 = 0;                        // thick of line
    /**
     * Longitude span of the map, x2_map − x1_map, set by getMapProperty; must be positive for the
     * pixel conversions.
     */
    public static double x_dim = 0;                            // 地図寸法（X-DIM）経度
    /**
     * Latitude span, y1_map − y2_map, top minus bottom.
     */
    public static double y_dim = 0;                            // 地図寸法（Y-DIM）緯度
    /**
     * Latitude of the top edge; pixel y grows as latitude falls below this value.
     */
    public static double y1_map = 0;                           // マップ座標データ（Ｙ座標１）緯度
    /**
     * Longitude of the left edge.
     */
    public static double x1_map = 0;                           // マップ座標データ（Ｘ座標１）経度
    /**
     * Latitude of the bottom edge.
     */
    private static double y2_map = 0;                          // マップ座標データ（Ｙ座標２）
    /**
     * Longitude of the right edge.
     */
    private static double x2_map = 0;                          // マップ座標データ（Ｘ座標２）
    private static int grid_x = 0;
    private static int grid_y = 0;
    /**
     * Tile file paths indexed [row][column], filled by getPathMapImage.
     */
    private static String [][] image_grid;
    /**
     * Pan step in pixels for one D-pad press, 20 × density, set by setFontSize.
     */
    private static double track_ball = 0;                      // トラックボール移動量

    public YamaNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus lets the view receive the D-pad key events that drive setTrackBallScroll.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // View 描画領域の幅・高さを求める
        x_screen = getWidth();
        // getWidth and getHeight return 0 until the view has been laid out, so onDraw recomputes
        // these four values on every draw.
        x_screen_half = x_screen / 2;                               // スクリーン　幅半分
        y_screen = getHeight();
        y_screen_half = y_screen / 2;                               // スクリーン　高半分
    }

    /**************************************************************************/
    /* Org Name  ： onDraw                                                    */
    /* Function  ： ペイント処理                                              */
    /**************************************************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // 画面サイズの取得
        x_screen = getWidth();
        x_screen_half = x_screen / 2;                               // スクリーン　幅半分
        y_screen = getHeight();
        y_screen_half = y_screen / 2;                               // スクリーン　高半分

        // The map covers longitudes x1_map..x2_map and latitudes y2_map..y1_map; a fix outside
        // that box hides the place mark and the target line.
        if (gps_on) {
            // マップ（地図）範囲以外警告メッセージ表示
            if (x_gps < x1_map || x_gps > x2_map || y_gps > y1_map || y_gps < y2_map) {
                // The warning appears only on the first out-of-range fix; gps_outrange is still
                // updated on every draw.
                if (!gps_warning) {
                    YamaNavi.set_emsg(R.string.WARRNING, R.string.OUTOFRANGE);
                    gps_warning = true;
                }
                gps_outrange = true;
            } else {
                gps_outrange = false;
            }
        }

        // ＧＰＳ座標　Ｘ、Ｙ値　画面座標　X、Ｙ値変換
        if (gps_on) {
            if (!gps_outrange) {
                // Example: map_width 2000, x1_map 139.0, x_dim 0.2 and x_gps 139.05 give 2000 ×
                // 0.05 / 0.2 = 500. Likewise map_height 1500, y1_map 36.0, y_dim 0.15 and y_gps
                // 35.97 give y 300.
                x_current = map_width * ((x_gps - x1_map) / x_dim);
                y_current = map_height * ((y1_map - y_gps) / y_dim);
                // 初回表示の為、表示中心座標へ移動
                if (gps_first) {
                    // Only the first in-range position after gps_first is set recenters the view.
                    // setJumpProcess(0) sets the flag again.
                    gps_first = false;
                    x_view = x_current;
                    y_view = y_current;
                }
            }
        }
        // マップ（地図）データの読込み、描画
        if (page_number == 1) {
            // The map is drawn first so that every overlay below is painted over it.
            dispMapimage1(canvas);
        } else {
            dispMapimage2(canvas, paint);
        }
        // スケール　目盛描画
        if (grid_on) {
            // Drawn before the route and the points, so these lie on top of the grid lines.
            dispScaleGrid(canvas);
        }
        // ルート線　描画
        if (touchEvent != MotionEvent.ACTION_MOVE && !orientation_on) {
            // Route and track are skipped during a drag and while the orientation sensor runs,
            // which keeps those redraws to the map alone.
            dispRoute(canvas);
        }
        // 保存地点データの読込み、描画
        if (touchEvent != MotionEvent.ACTION_MOVE) {
            // Waypoints are hidden only during a drag.
            dispWayPoint(canvas);
        }
        // GPS取込データ（ロケーション履歴）表示
        if (touchEvent != MotionEvent.ACTION_MOVE && YamaNavi.check_tracklog_disp() && !orientation_on) {
            // The tracklog preference comes from YamaNavi; dispTrackLog also loads any new log
            // records each time it runs.
            dispTrackLog(canvas);
        }
        // 現在地点表示
        if (YamaNavi.check_pref_CurrentPoint() && gps_on && !gps_outrange) {
            // Uses x_current from this draw, which is valid because gps_outrange was just
            // evaluated as false.
            dispPlaceMark(canvas);
            // 目的線　表示
            if (waypoint_name != null) {
                if (touchEvent != MotionEvent.ACTION_MOVE) {
                    // dispTarget draws from the place mark, so it runs only inside the place-mark
                    // branch.
                    dispTarget(canvas);
                }
            }
        }
    }

    /**************************************************************************/
    /* Org Name  ： dispMapimage1                                             */
    /* Function  ： マップImage表示（単独面）                                  */
    /* Return    ： なし                                                      */
    /**************************************************************************/
    void dispMapimage1(Canvas canvas) {
        Rect src;
        Rect dst;
        // マップImage座標（Ｘ、Ｙ値）
        double x_view1 = -x_view + x_screen_half;
        // Screen position of the map's top-left corner. Example: x_view 1000 and x_screen_half 540
        // give −460, so the map starts 460 px left of the screen.
        double y_view1 = -y_view + y_screen_half;
        // 基本座標（Ｘ、Ｙ値）からスタート
        src = new Rect(0, 0, (int) map_width_org, (int) map_height_org);
        // 開始座標（Ｘ、Ｙ値）から画像サイズ（幅、高さ）
        dst = new Rect((int) x_view1, (int) y_view1, (int) (map_width + x_view1), (int) (map_height + y_view1));
        // The source is the whole bitmap at its original size and the destination is the scaled
        // size, so drawBitmap performs the zoom for single-page maps.
        canvas.drawBitmap(map_image, src, dst, null);
    }

    /**************************************************************************/
    /* Org Name  ： dispMapimage2                                             */
    /* Function  ： マップImage表示（分割面）                                  */
    /* Return    ： なし                                                      */
    /**************************************************************************/
    void dispMapimage2(Canvas canvas, Paint paint) {
        // ページエリア
        int x_pos = (int) (x_view / page_x);
        // Column and row of the tile that holds the view centre.
        int y_pos = (int) (y_view / page_y);
        // Screen position of that tile's left and top edge: the screen centre minus the centre's
        // offset inside the tile.
        double x_disp = x_screen_half - ((x_view) % page_x);
        double y_disp = y_screen_half - ((y_view) % page_y);
        // 表示開始座標のページＩｎｄｅｘを取得
        int temp_i = y_pos;
        // Steps back one tile at a time until the start edge is at or left of the screen edge.
        // Example: page_y 256, y_view 1000 and y_screen_half 540 give y_pos 3 and y_disp 308, then
        // 52, then −204 with temp_i 1.
        if (temp_i > 0) {
            while (y_disp > 0) {
                temp_i--;
                y_disp -= page_y;
            }
        }
        int temp_j = x_pos;
        // When the centre tile is column 0 the loop is skipped, leaving blank space to the left of
        // the map.
        if (temp_j > 0) {
            while (x_disp > 0) {
                temp_j--;
                x_disp -= page_x;
            }
        }
        // マップ（地図）画像の表示
        if (map_image != null) {
            // The previous bitmap's memory is released before the visible tiles are decoded one by
            // one into map_image.
            map_image.recycle();
        }
        // Columns go left to right and, inside each column, rows go top to bottom until past the
        // screen edge. Indices that fall off the grid are rejected by getBitmapImage, so those
        // cells stay blank.
        for (double x = x_disp; x < x_screen; x += page_x) {
            int temp_y = temp_i;
            for (double y = y_disp; y < y_screen; y += page_y) {
                // The arguments are row then column, matching image_grid[row][col].
                if (getBitmapImage(temp_y, temp_j)) {
                    canvas.drawBitmap(map_image, (float) x, (float) y, paint);
                }
                temp_y++;
            }
            temp_j++;
        }
    }

    /**************************************************************************/
    /* Org Name  ： loc10to60                                                 */
    /* Function  ： 座標10進数表示を度分秒表示に変換                          */
    /**************************************************************************/
    private static String loc10to60(double loc) {
        String temp;
        double work1;
        long work2;
        double kankaku1;

        // South and west are shown as the negated degrees, minutes and seconds: -0.5 gives
        // "-0'30'00.00".
        kankaku1 = Math.floor(Math.abs(loc));
        work1 = Math.abs(loc) - kankaku1;
        // 360000 is 3600 seconds × 100, so work2 is the fractional degree in hundredths of a
        // second.
        work2 = Math.round(360000f * work1);

        // Adding 100 and dropping the first character pads to two digits. Example: 35.5 gives
        // work2 180000, so minutes 30 become "130" and then "30", seconds become "00" and
        // hundredths "00", for "35'30'00.00".
        String fun = String.valueOf(work2 / 100 / 60 + 100);
        String byou = String.valueOf(work2 / 100 % 60 + 100);
        String sbyou = String.valueOf(work2 % 100 + 100);

        // Degrees are the truncated absolute value, with the sign re-added for negative input.
        temp = (loc < 0 ? "-" : "") + (int) kankaku1;
        return temp + "'" + fun.substring(1) + "'" + byou.substring(1) + "." + sbyou.substring(1);
    }

    /**************************************************************************/
    /* Org Name  ： getRadianzz                                               */
    /* Function  ： 画面の中心から、目的ポイントの座標方向を算出               */
    /* | <param name="xc">画面表示中心Ｘ座標</param>                           */
    /* | <param name="yc">画面表示中心Ｙ座標</param>                           */
    /* | <param name="xw">ターゲットＸ座標</param>                             */
    /* | <param name="yw">ターゲットＹ座標</param>                             */
    /**************************************************************************/
    public static long getRadianzz(double xc, double yc, double xw, double yw) {

        // Screen y grows downward, so the difference is flipped to make positive y mean the target
        // lies above the centre.
        double x = xw - xc;
        double y = yc - yw;
        // atan2 gives the angle counterclockwise from east; the code below turns it into a bearing
        // clockwise from north, in whole degrees.
        double rad = Math.atan2(y, x);

        // ラジアンから度に変換
        long ans = Math.round((360 / (Math.PI * 2)) * rad);
        // Exact axis angles are mapped directly: north 90→0, east 0→90, south −90→180, west
        // 180→270.
        if (ans == 90) {
            ans = 0;
        }
        else if (ans == 0) {
            ans = 90;
        }
        else if (ans == -90) {
            ans = 180;
        }
        else if (ans == 180) {
            ans = 270;
        }
        else if (x > 0 && y > 0) {
            // North-east: atan2 45° gives 90 − 45 = 45.
            ans = 90 - Math.abs(ans);
        }
        else if (x > 0 && y < 0) {
            // South-east: −45° gives 90 + 45 = 135.
            ans = 90 + Math.abs(ans);
        }
        else if (x < 0 && y < 0) {
            // South-west: −135° gives 90 + 135 = 225.
            ans = 90 + Math.abs(ans);
        }
        else if (x < 0 && y > 0) {
            // North-west: 135° gives 360 − 45 = 315.
            ans = 360 - (ans - 90);
        }
        return ans;
    }

    /**************************************************************************/
    /* Org Name  ： getDistance                                               */
    /* Function  ： ２点間の距離を計算する                                    */
    /* Parameter ： s_latitude,s_longitude スタート地点                       */
    /*              e_latitude,e_longitude ゴール地点                         */
    /* Return    ： 距離                                                      */
    /**************************************************************************/
    public static double getDistance(
            double s_latitude, double s_longitude,
            double e_latitude, double e_longitude) {

        // Mean latitude of the two points in radians; both radii of curvature below are taken at
        // this latitude.
        double P  = (s_latitude + e_latitude)/2 * Math.PI / 180;
        // Latitude and longitude differences as absolute values in radians, so the order of the
        // two points does not matter.
        double dP = Math.abs(e_latitude - s_latitude) * Math.PI / 180;
        double dR = Math.abs(e_longitude - s_longitude) * Math.PI / 180;

        // 地球の長軸半径　GRS80
        double a  = 6378137.000;
        // GRS80 first eccentricity squared.
        double e2 = 0.00669438;
        double t  = 1 - (e2 * Math.sin(P) * Math.sin(P));
        // 6335439.327 is a × (1 − e2) = 6378137 × 0.99330562, the numerator of the meridian
        // radius.
        double M  = 6335439.327 / Math.sqrt(t * t * t);   // 子午線曲率半径[m]
        double N  = a / Math.sqrt(t);   // 卯酉線曲率半径[m]
        // Treats the short path as flat: the north–south arc is M × dP, the east–west arc is N ×
        // cos P × dR, and the result is the hypotenuse in metres.
        double D  = Math.sqrt((M * dP) * (M * dP) + (N * Math.cos(P) * dR) * (N * Math.cos(P) * dR));
        return D;
    }

    /**************************************************************************/
    /* Org Name  ： calRadius                                                 */
    /* Function  ： スケール目盛（100ｍ）の画面上の半径を求める               */
    /**************************************************************************/
    static void calRadius() {
        // マップ座標から距離（ｍ）求める　　　　　ｍ
        double dist = getDistance(
                y1_map, x1_map,
                y1_map, x2_map);

        // Pixels per 100 m along the top edge. Example: map_width 2000 px across a 10000 m edge
        // gives 20. Because map_width is already scaled, the value follows the zoom.
        radius = (int) Math.round(100 * map_width / dist);
    }

    /**************************************************************************/
    /* Org Name  ： initializeScale                                           */
    /* Function  ： スケール変更の初期化（１：１へ）                          */
    /**************************************************************************/
    public static void initializeScale() {
        // Resets both the scale and every scaled size; x_view and y_view are left unchanged.
        scale = ComDef.SCALE_MID;
        map_width = map_width_org;
        map_height = map_height_org;
        page_x = page_x_org;
        page_y = page_y_org;
    }

    /**************************************************************************/
    /* Org Name  ： checkScaleMid                                             */
    /* Function  ： スケール中央値か否か　チェック                            */
    /* Return    ： false : 変更有り　true : 変更無し                         */
    /**************************************************************************/
    public static boolean checkScaleMid() {
        // Exact double comparison; this works because scale only moves by doubling, halving or ±1
        // steps.
        return (scale == ComDef.SCALE_MID);
    }

    /**************************************************************************/
    /* Org Name  ： getScale                                                  */
    /* Function  ： スケールの取得                                            */
    /**************************************************************************/
    public static double getScale() {
        return scale;
    }

    /**************************************************************************/
    /* Org Name  ： set_gps_on                                                */
    /* Function  ： GPS On / Off  から呼び出し                                */
    /*              GPS                                                       */
    /**************************************************************************/
    public static void set_gps_on(boolean flag) {
        gps_on = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_gps_on                                              */
    /* Function  ： GPS  処理中 ロック中　　　                                */
    /* Return    ： TRUE 処理中                                               */
    /**************************************************************************/
    public static boolean check_gps_on() {
        return gps_on;
    }

    /**************************************************************************/
    /* Org Name  ： set_gps_first                                             */
    /* Function  ： GPS First / Second  から呼び出し                          */
    /*              GPS                                         　            */
    /**************************************************************************/
    public static void set_gps_first(boolean flag) {
        gps_first = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_gps_first                                           */
    /* Function  ： GPS  初回取得状態　　　　                                */
    /* Return    ： TRUE 初回                                                 */
    /**************************************************************************/
    public static boolean check_gps_first() {
        return gps_first;
    }

    /**************************************************************************/
    /* Org Name  ： WayPointChange                                            */
    /* Function  ： 目的地点変更（目的地点更新）                              */
    /* Arguments ： 緯度、経度、目的地点名　　　                             */
    /**************************************************************************/
    public static void WayPointChange(String wname, double latitude, double longitude) {
        // A null name clears the destination and keeps the old coordinates; any other name also
        // takes the new coordinates.
        waypoint_name = wname;
        if (waypoint_name != null) {
            waypoint_y = latitude;
            waypoint_x = longitude;
        }
    }

    /**************************************************************************/
    /* Org Name  ： check_lockOn                                              */
    /* Function  ： ＧＰＳロック状態　（Ｏｎ時、表示中心に座標を連動）        */
    /*              （一覧選択からも呼び出し）                                */
    /**************************************************************************/
    public static boolean check_lockOn() {
        return lockOn;
    }

    /**************************************************************************/
    /* Org Name  ： set_lockOn                                                */
    /* Function  ： ＧＰＳロック状態　（Ｏｎ時、表示中心に座標を連動）        */
    /*              （一覧さセットから呼び出し）                              */
    /**************************************************************************/
    public static void set_lockOn(boolean flag) {
        lockOn = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_orientation_on                                      */
    /* Function  ： 方向センサ  実行中　　　　                                */
    /* Return    ： TRUE 実行中                                               */
    /**************************************************************************/
    public static boolean check_orientation_on() {
        return orientation_on;
    }

    /**************************************************************************/
    /* Org Name  ： set_orientation_on                                        */
    /* Function  ： 方向センサ  実行／停止　　　　                            */
    /**************************************************************************/
    public static void set_orientation_on(boolean flag) {
        orientation_on = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_orientation_alive                                   */
    /* Function  ： 方向センサ  常駐中　　　　                                */
    /* Return    ： TRUE 常駐中                                               */
    /**************************************************************************/
    public static boolean check_orientation_alive() {
        return orientation_alive;
    }

    /**************************************************************************/
    /* Org Name  ： set_orientation_alive                                     */
    /* Function  ： 方向センサ  常駐中　　　　                                */
    /**************************************************************************/
    public static void set_orientation_alive(boolean flag) {
        orientation_alive = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_orientation_lock                                    */
    /* Function  ： 方向固定  　　　　                                　　　　 */
    /* Return    ： TRUE 固定中                                               */
    /**************************************************************************/
    public static boolean check_orientation_lock() {
        return orientation_lock;
    }

    /**************************************************************************/
    /* Org Name  ： set_orientation_lock                                      */
    /* Function  ： 方向固定  　　　　                                　　　　 */
    /**************************************************************************/
    public static void set_orientation_lock(boolean flag) {
        orientation_lock = flag;
    }

    /**************************************************************************/
    /* Org Name  ： check_orientation_head                                    */
    /* Function  ： 方向固定  　　　　                                　　　　 */
    /**************************************************************************/
    public static boolean check_orientation_head() {
        return orientation_head;
    }

    /**************************************************************************/
    /* Org Name  ： set_orientation_head                                      */
    /* Function  ： 方向固定  　　　　                                　　　　 */
    /**************************************************************************/
    public static void set_orientation_head(boolean flag) {
        orientation_head = flag;
    }

    /**************************************************************************/
    /* Org Name  ： setLocation                                               */
    /* Function  ： ＧＰＳロケーション　情報の作成                            */
    /**************************************************************************/
    public static boolean setLocation(Location location) {
        // Stores the fix in degrees and metres; onDraw turns it into pixels on the next draw.
        x_gps = location.getLongitude();
        y_gps = location.getLatitude();
        a_gps = location.getAltitude();
        // Device time of this fix, compared by dispTrackLog with the time stored in the log.
        t_gps = System.currentTimeMillis();
        // Returns true only for the fix that switches GPS on, so the caller can act on the first
        // fix once.
        if (!gps_on) {
            gps_on = true;
            return true;
        }
        return false;
    }

    /**************************************************************************/
    /* Org Name  ： get_x_gps                                                 */
    /* Function  ： GPSステータス（確認時）（X座標)                           */
    /**************************************************************************/
    public static double get_x_gps() {
        return x_gps;
    }

    /**************************************************************************/
    /* Org Name  ： get_y_gps                                                 */
    /* Function  ： GPSステータス（確認時）（Y座標)                           */
    /**************************************************************************/
    public static double get_y_gps() {
        return y_gps;
    }

    /**************************************************************************/
    /* Org Name  ： get_a_gps                                                 */
    /* Function  ： GPSステータス（確認時）（A座標)                           */
    /**************************************************************************/
    public static double get_a_gps() {
        return a_gps;
    }

    /**************************************************************************/
    /* Org Name  ： setOrientationMode                                        */
    /* Function  ： 方向センサモード（縦置き・横置き）　ＳｅｔＵｐ            */
    /**************************************************************************/
    public static void setOrientationMode(int mode) {
        orientation_mode = mode;
    }

    /**************************************************************************/
    /* Org Name  ： checkLockOn                                               */
    /* Function  ： GPSロック状態を戻す                                       */
    /**************************************************************************/
    public static boolean checkLockOn() {
        return lockOn;
    }

    /**************************************************************************/
    /* Org Name  ： getGridX                                                  */
    /* Function  ： 分割ページ数取得                                          */
    /**************************************************************************/
    public static int getGridX() {
        return grid_x;
    }

    /**************************************************************************/
    /* Org Name  ： getGridY                                                  */
    /* Function  ： 分割ページ数取得                                          */
    /**************************************************************************/
    public static int getGridY() {
        return grid_y;
    }

    /**************************************************************************/
    /* Org Name  ： setTrackBallScroll                                        */
    /* Function  ： トラックホール移動処理　(キー入力から）                   */
    /**************************************************************************/
    public static void setTrackBallScroll(int keyCode, KeyEvent event) {
        // Each key is turned into a synthetic finished drag of track_ball pixels from the view
        // centre, then applied by getMoveValue.
        if (!lockOn) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    x_touch = x_view;
                    y_touch = y_view;
                    x_up = x_view;
                    // y_up above y_touch by track_ball makes getMoveValue subtract track_ball from
                    // y_view, moving the view up the map.
                    y_up = y_view + track_ball;
                    touchEvent = MotionEvent.ACTION_UP;
                    getMoveValue();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    x_touch = x_view;
                    y_touch = y_view;
                    x_up = x_view;
                    y_up = y_view - track_ball;
                    touchEvent = MotionEvent.ACTION_UP;
                    getMoveValue();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    x_touch = x_view;
                    y_touch = y_view;
                    // x_view ends up track_ball smaller, moving the view left.
                    x_up = x_view + track_ball;
                    y_up = y_view;
                    touchEvent = MotionEvent.ACTION_UP;
                    getMoveValue();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    x_touch = x_view;
                    y_touch = y_view;
                    x_up = x_view - track_ball;
                    y_up = y_view;
                    touchEvent = MotionEvent.ACTION_UP;
                    getMoveValue();
                    break;
            }
        }
    }

    /**************************************************************************/
    /* Org Name  ： getPathProperty                                           */
    /* Function  ： プロパティファイル名（フルパス）を取得                    */
    /**************************************************************************/
    public static String getPathProperty(String pref_DirHome, String pref_DirMap) {
        // Both directory parts are needed to build the map folder path.
        if (pref_DirHome == null || pref_DirMap == null) {
            return null;
        }
        // プロパティファイル存在チェック    ****
        File dir = new File(pref_DirHome + "/" + pref_DirMap);
        // The map folder is expected to hold exactly one .dat property file.
        File[] files = dir.listFiles(getFileExtensionFilter(".dat"));
        // listFiles gives null when the folder cannot be listed; both that case and zero or
        // several .dat files return null.
        if (files != null && files.length == 1) {
            return files[0].getPath();
        }
        return null;
    }

    /**************************************************************************/
    /* Org Name  ： getPathMapImage                                           */
    /* Function  ： PNGファイル名（フルパス）を取得　　                       */
    /*              全イメージファイル存在確認                                */
    /**************************************************************************/
    public static String getPathMapImage(String pref_DirHome, String pref_DirMap) {
        // Needs grid_x, grid_y and page_number from getMapProperty first. The number of .png files
        // must equal grid_x × grid_y.
        File[] files = null;
        if (pref_DirHome != null && pref_DirMap != null) {
            // 地図イメージファイル存在チェック
            files = new File(pref_DirHome + "/" + pref_DirMap).listFiles(getFileExtensionFilter(".png"));
            // A differing count of .png files rejects the map before any tile path is stored.
            if (files.length != grid_x * grid_y) {
                return null;
            }
        }
        // イメージファイル格納配列
        image_grid = new String [grid_y][grid_x];
        // Tiles are numbered row by row from 0, so the tile at row r and column c is r × grid_x +
        // c. Example: grid_x 3, row 1, column 2 gives 5.png.
        int image_number = 0;
        // ファイルインデックスの作成
        for (int i = 0; i < grid_y; i++) {
            for (int j = 0; j < grid_x; j++) {
                image_grid[i][j] = pref_DirHome + "/" + pref_DirMap + "/" + Integer.toString(image_number) + ".png";
                image_number++;
            }
        }
        // A single-page map returns the one .png found, whatever its name; a tiled map returns the
        // folder.
        if (page_number == 1) {
            return files[0].getPath();
        }
        return pref_DirHome + "/" + pref_DirMap;
    }

    /**************************************************************************/
    /* Org Name  ： getFileExtensionFilter                                    */
    /* Function  ： ファイル拡張子フィルタで指定ファイルの一覧を取得            */
    /**************************************************************************/
    static FilenameFilter getFileExtensionFilter(final String extension) {
        return new FilenameFilter() {
            public boolean accept(File file, String name) {
                // Case-sensitive suffix test on the bare file name.
                boolean ret = name.endsWith(extension);
                return ret;
            }
        };
    }

    /**************************************************************************/
    /* Org Name  ： getBitmapImage                                            */
    /* Function  ： マップImage作成（スケール変更）                            */
    /**************************************************************************/
    boolean getBitmapImage(int x, int y) {
        // x is the row, checked against grid_y, and y is the column, checked against grid_x;
        // indices outside the grid report no tile.
        if (x < 0 || y < 0 || y >= grid_x || x >= grid_y) {
            return false;
        }
        Matrix matrix = new Matrix();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ディザリング有効
        options.inDither = true;
        // At scale 1 the tile is used exactly as decoded.
        if (scale == 1) {
            map_image = BitmapFactory.decodeFile(image_grid[x][y], options);
            if (map_image == null) {
                return false;
            }
        } else {
            float scale_temp = (float)scale;
            matrix.postScale(scale_temp, scale_temp);
            Bitmap buffer = BitmapFactory.decodeFile(image_grid[x][y], options);
            if (buffer == null) {
                return false;
            }
            // Scales a page_x_org × page_y_org region from the decoded tile's origin, so each tile
            // file must be at least that size.
            map_image = Bitmap.createBitmap(buffer, 0, 0, (int) page_x_org, (int) page_y_org, matrix, true);
        }
        return true;
    }

    /**************************************************************************/
    /* Org Name  ： process_upButton                                          */
    /* Function  ： 上方向へ１画面分移動                                      */
    /**************************************************************************/
    public static void process_upButton() {
        if (!lockOn) {
            // Moves a whole screen height; there is no clamp at the map edge.
            y_view -= y_screen;
        }
    }

    /**************************************************************************/
    /* Org Name  ： process_downButton                                        */
    /* Function  ： 下方向へ１画面分移動                                      */
    /**************************************************************************/
    public static void process_downButton() {
        if (!lockOn) {
            y_view += y_screen;
        }
    }

    /**************************************************************************/
    /* Org Name  ： process_rightButton                                       */
    /* Function  ： 右方向へ１画面分移動                                      */
    /**************************************************************************/
    public static void process_rightButton() {
        if (!lockOn) {
            x_view += x_screen;
        }
    }

    /**************************************************************************/
    /* Org Name  ： process_leftButton                                        */
    /* Function  ： 左方向へ１画面分移動                                      */
    /**************************************************************************/
    public static void process_leftButton() {
        if (!lockOn) {
            x_view -= x_screen;
        }
    }

    /**************************************************************************/
    /* Org Name  ： setTouchEvent                                             */
    /* Function  ： タッチイベント処理                                        */
    /**************************************************************************/
    public static int setTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE and ACTION_UP after a down can return 0, and only the end of a
        // two-finger gesture can return 1 or 2.
        int rc = -1;        // <0: 処理なし、0: スクロール、1: 拡大、2: 縮小
        // タッチ処理
        switch (event.getAction()) {
            // **** タッチ処理
            case MotionEvent.ACTION_DOWN:
                // A new touch always restarts the gesture and sets the drag anchor.
                touchEvent = event.getAction();
                x_touch = event.getX();
                y_touch = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a down or an earlier move; after a pinch, touchEvent is
                // −1 and moves are ignored until the next down.
                if (touchEvent == MotionEvent.ACTION_DOWN || touchEvent == MotionEvent.ACTION_MOVE) {
                    touchEvent = event.getAction();
                    x_up = event.getX();
                    y_up = event.getY();
                    rc = 0;
                    // Moves under 10 px on both axes report no scroll, but x_up and y_up are still
                    // stored.
                    if (Math.abs(x_up - x_touch) < 10
                            && Math.abs(y_up - y_touch) < 10) {
                        rc = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // The second constant is the pointer-down action for pointer index 1, so both first
            // and second pointer-down actions land here.
            case MotionEvent.ACTION_POINTER_2_DOWN: // マルチタッチ
                touchEvent = -2;
                // Finger separation when the second finger lands; the test below compares only the
                // vertical part.
                x_double_touch = Math.abs(event.getX(0) - event.getX(1));
                y_double_touch = Math.abs(event.getY(0) - event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // The separation test runs only once per pinch, because touchEvent leaves −2 here.
                if (touchEvent == -2) {
                    touchEvent = -1;
                    // ２つの指の幅（縦方向）
                    float y = Math.abs(event.getY(0) - event.getY(1));
                    // Spreading the fingers vertically returns 1 and pinching returns 2; an
                    // unchanged separation returns −1.
                    if (y > y_double_touch) {
                        rc = 1;
                    } else if (y < y_double_touch) {
                        rc = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Like a move but without the 10 px threshold, so any lift after a down or move
                // reports a scroll.
                if (touchEvent == MotionEvent.ACTION_DOWN || touchEvent == MotionEvent.ACTION_MOVE) {
                    touchEvent = event.getAction();
                    x_up = event.getX();
                    y_up = event.getY();
                    rc = 0;
                }
                break;
            default:
                break;
        }
        return rc;
    }

    /**************************************************************************/
    /* Org Name  ： getMoveValue                                              */
    /* Function  ： マップImageの移動方向へ座標を移動                          */
    /**************************************************************************/
    public static void getMoveValue() {
        // タッチ開始座標
        if (touchEvent == MotionEvent.ACTION_MOVE || touchEvent == MotionEvent.ACTION_UP) {
            // 指の移動量から、地図中心座標更新
            x_move = x_view - (x_up - x_touch);
            // Dragging right moves the view centre left, so the map follows the finger. Example:
            // x_view 1000, x_touch 300 and x_up 340 give 960.
            y_move = y_view - (y_up - y_touch);
            x_view = x_move;
            y_view = y_move;
            // After a lift the anchor is cleared; during a drag the anchor moves to the latest
            // point so the next call pans only by the new movement.
            if (touchEvent == MotionEvent.ACTION_UP) {
                // 処理後、移動量（タッチ座標）クリア
                x_touch = 0;
                y_touch = 0;
            } else {
                x_touch = x_up;
                y_touch = y_up;
            }
            x_up = 0;
            y_up = 0;
        } else {
            // ACTION_DOWN状態からの偏移量をセット
            x_touch = x_up;
            // Outside a move or lift, the stored finger point becomes the anchor and nothing is
            // panned.
            y_touch = y_up;
            x_up = 0;
            y_up = 0;
        }
    }

    /**************************************************************************/
    /* Org Name  ： yamanavi_zoom                                             */
    /* Function  ： マップ情報に拡大縮小率を掛けて、表示する座標を更新         */
    /* Parameter ： scale_old 古い拡大率（8で1倍）                             */
    /*             　scale_new 新しい拡大率（8で1倍）                         */
    /**************************************************************************/
    public static void yamanavi_zoom(int scale_old, int scale_new) {
        // Scale arguments are in eighths: 8 means 1×, 16 means 2×.
        double zoom_old = scale_old/8.0;
        double zoom_new = scale_new/8.0;
        map_width = map_width_org * zoom_new;         // マップImage座標全体
        map_height = map_height_org * zoom_new;        //
        page_x = page_x_org * zoom_new;               // マップImageページ単位
        page_y = page_y_org * zoom_new;               //
        // Dividing by the old zoom gives the 1× coordinate, which keeps the same map point at the
        // centre. Example: 8 to 16 turns x_view 500 into 1000.
        x_view = (x_view / zoom_old) * zoom_new; // 地図の表示中心座標
        y_view = (y_view / zoom_old) * zoom_new;
        calRadius();
    }

    /**************************************************************************/
    /* Org Name  ： yamanavi_zoom2                                            */
    /* Function  ： マップ情報を等倍に戻し、表示する座標を更新                 */
    /**************************************************************************/
    public static void yamanavi_zoom2() {
        // Returns every size to 1× and divides the centre by the current scale; the scale field
        // itself is left as it is.
        double zoom_old = scale;
        map_width = map_width_org;         // マップImage座標全体
        map_height = map_height_org;        //
        page_x = page_x_org;               // マップImageページ単位
        page_y = page_y_org;               //
        x_view = (x_view / zoom_old); // 地図の表示中心座標
        y_view = (y_view / zoom_old);
        calRadius();
    }

    /**************************************************************************/
    /* Org Name  ： dispScaleGrid                                             */
    /* Function  ： スケール目盛（格子）の描画                                */
    /**************************************************************************/
    void dispScaleGrid(Canvas canvas) {
        // Recomputed each time so the spacing follows the current zoom; radius must be positive
        // for the integer division below.
        calRadius();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.argb(128, 0, 0, 0));
        // Starts one step left of the screen so that one line passes exactly through the centre.
        // Example: half 540 and radius 100 give 540 − 6 × 100 = −60, with lines at −60, 40, …,
        // 540.
        int start_x = (int)x_screen_half - (((int)(x_screen_half) / radius) + 1) * radius;
        for (int i = start_x; i < (int)x_screen; i+=radius) {
            canvas.drawLine(i, 0, i, (float)y_screen, paint);
        }
        int start_y = (int)y_screen_half - (((int)(y_screen_half) / radius) + 1) * radius;
        for (int i = start_y; i < (int)y_screen; i+=radius) {
            canvas.drawLine(0, i, (float)x_screen, i, paint);
        }
    }

    /**************************************************************************/
    /* Org Name  ： dispPlaceMark                                             */
    /* Function  ： 現在地表示（円・縦横線）                                  */
    /**************************************************************************/
    void dispPlaceMark(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(property_current_size);
        paint.setColor(property_current_color);
        // Screen position of the current fix, using the same map-to-screen shift as the other
        // overlays.
        float xc = (float) (x_current - (x_view - x_screen_half));
        float yc = (float) (y_current - (y_view - y_screen_half));
        canvas.drawLine(0, yc, (float) x_screen, yc, paint);
        canvas.drawLine(xc, 0, xc, (float) y_screen, paint);
        // The full-width and full-height lines cross at the fix, and the circle shows 100 m at the
        // current zoom.
        canvas.drawCircle(xc, yc, radius, paint);
    }

    /**************************************************************************/
    /* Org Name  ： dispRoute                                                 */
    /* Function  ： ルート線引き処理                                           */
    /**************************************************************************/
    private void dispRoute(Canvas canvas) {
        // A path needs at least two points.
        if (Route_Count < 2) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(property_route_size);
        paint.setColor(property_route_color);
        Path path = new Path();
        // getRouteData returns its result through the x_disp and y_disp fields, so each value is
        // read right after the call.
        getRouteData(0);
        path.moveTo((float)x_disp, (float)y_disp);
        for (int i = 1; i < Route_Count; i++) {
            getRouteData(i);
            path.lineTo((float)x_disp, (float)y_disp);
        }
        canvas.drawPath(path, paint);
    }

    /**************************************************************************/
    /* Org Name  ： getRouteData                                              */
    /* Function  ： ルートデータ配列から、描画レベル座標を取得                 */
    /* Parameter ： i データ配列のインデクス                                  */
    /**************************************************************************/
    void getRouteData(int i) {
        // Latitude and longitude are converted to a screen position and clamped to −400 .. screen
        // + 100; points beyond are pulled onto those bounds, which lie off the visible area.
        x_disp = map_width * ((Route_Xs.get(i) - x1_map) / x_dim) - (x_view - x_screen_half);
        if (x_disp > x_screen + 100) {
            x_disp = x_screen + 100;
        }
        if (x_disp < -400) {
            x_disp = -400;
        }
        y_disp = map_height * ((y1_map - Route_Ys.get(i)) / y_dim) - (y_view - y_screen_half);
        if (y_disp > y_screen + 100) {
            y_disp = y_screen + 100;
        }
        if (y_disp < -400) {
            y_disp = -400;
        }
    }

    /**************************************************************************/
    /* Org Name  ： dispLocationInfo                                          */
    /* Function  ： 画面下部座標表示                                          */
    /**************************************************************************/
    void dispLocationInfo(Canvas canvas) {
        // Text reads " N<lat> E<lon> A<alt>", with the altitude truncated to whole metres.
        String sy = loc10to60(y_gps);
        String sx = loc10to60(x_gps);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(property_font_size);
        paint.setColor(property_font_color);
        // The baseline sits 2 px above the bottom of the view.
        canvas.drawText(" N" + sy + " E" + sx + " A" + (int) a_gps, 0, (float) y_screen - 2, paint);
    }

    /**************************************************************************/
    /* Org Name  ： getLocationInfo                                           */
    /* Function  ： 座標表示テキスト                                          */
    /**************************************************************************/
    public static String getLocationInfo() {
        String sy;
        String sx;
        // Returns "" while the place mark is shown and the map is not being dragged; otherwise it
        // returns the lat, lon and altitude text.
        if (YamaNavi.check_pref_CurrentPoint() && gps_on && touchEvent != MotionEvent.ACTION_MOVE) {
            return "";
        }
        sy = loc10to60(y_gps);
        sx = loc10to60(x_gps);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(property_font_size);
        paint.setColor(property_font_color);
        return sy + " " + sx + " A" + (int) a_gps;
    }

    /**************************************************************************/
    /* Org Name  ： dispTrackLog                                              */
    /* Function  ： ログデータ（ロケーション履歴）を線引き処理                 */
    /**************************************************************************/
    private void dispTrackLog(Canvas canvas) {
        // 取得ログファイル名に変更があった場合、現状のログデータをクリアする
        if (!prev_log_path.equals(YamaNavi.get_log_path())) {
            // Starting over from offset 0 makes ReadLogData reload the new file from its first
            // record.
            prev_len = 0;
            longitudes.clear();
            latitudes.clear();
            prev_log_path = YamaNavi.get_log_path();
        }
        // ログデータの読込み
        ReadLogData();
        // The log is read before drawing, so new records appear on the same redraw.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(property_tracklog_size);
        paint.setColor(property_tracklog_color);
        Path path = new Path();
        int logcount = longitudes.size();
        // With fewer than two points nothing is drawn and the GPS position is not updated from the
        // log.
        if (logcount < 2) {
            return;
        }
        getDispData(0);
        path.moveTo((float)x_disp, (float)y_disp);
        for (int i = 1; i < logcount; i++) {
            getDispData(i);
            path.lineTo((float)x_disp, (float)y_disp);
        }
        canvas.drawPath(path, paint);
        // ログ時刻がGPS最終時間より新しい場合 ログ座標にGPS座標を置き換え
        if (logtime > t_gps && t_gps != 0) {
            // When the log is newer than the last fix, the last logged point becomes the GPS
            // position both here and in YamaNavi.mCurrent_x/mCurrent_y. This is skipped before any
            // fix, when t_gps is 0.
            x_gps = longitudes.get(longitudes.size() - 1);
            y_gps = latitudes.get(latitudes.size() - 1);
            YamaNavi.mCurrent_x = x_gps;
            YamaNavi.mCurrent_y = y_gps;
        }
    }

    /**************************************************************************/
    /* Org Name  ： getDispData                                               */
    /* Function  ： ログデータ配列から、描画レベル座標を取得                   */
    /* Parameter ： i データ配列のインデクス                                  */
    /**************************************************************************/
    void getDispData(int i) {
        // Same conversion and clamping as getRouteData, applied to the track-log lists.
        x_disp = (float) (map_width * ((longitudes.get(i) - x1_map) / x_dim) - (x_view - x_screen_half));
        if (x_disp > x_screen + 100) {
            x_disp = x_screen + 100;
        }
        if (x_disp < -400) {
            x_disp = -400;
        }
        y_disp = (float) (map_height * ((y1_map - latitudes.get(i)) / y_dim) - (y_view - y_screen_half));
        if (y_disp > y_screen + 100) {
            y_disp = y_screen + 100;
        }
        if (y_disp < -400) {
            y_disp = -400;
        }
    }

    /**************************************************************************/
    /* Org Name  ： ReadLogData                                               */
    /* Function  ： ログ出力ファイルから、データを読込み                       */
    /*              ログデータの配列へセ−ブ                                  */
    /**************************************************************************/
    private void ReadLogData() {
        // Each call loads only the bytes appended since the previous call, resuming at prev_len. A
        // record is 32 bytes: a longitude double, a latitude double, an altitude double, then a
        // long time. getTracklogStartTime relies on the same layout.
        // ログファイルのオープン
        try (RandomAccessFile fr = new RandomAccessFile(YamaNavi.get_log_path(), "r")) {
            // An empty file leaves prev_len unchanged, so reading resumes at the same offset next
            // time.
            if (fr.length() <= 0) {
                return;
            }
            long len = fr.length();
            // 前回の取得〜最新の取得分をログ情報に追加（１レコード32バイト）
            if (prev_len < len) {
                // Steps one record at a time and reads only the first 16 bytes of each. Once 10000
                // points are held, records are only skipped past.
                for (long i = prev_len; i < len; i += ComDef.LOG_SIZE) {
                    if (longitudes.size() >= ComDef.MAX_LOG_COUNT) {
                        fr.seek(i + 16);
                        continue;
                    }
                    // Reads the longitude and latitude at the start of each record, leaving the
                    // file pointer 16 bytes into it.
                    fr.seek(i);
                    longitudes.add(fr.readDouble());
                    latitudes.add(fr.readDouble());
                }
                // After the loop the pointer sits 16 bytes into the last record in either branch,
                // so these two reads take that record's altitude and time.
                altitude = fr.readDouble();
                logtime = fr.readLong();
            }
            // Advances to the full file length even past the point limit.
            // Bytes before len are not read again until the log path changes and prev_len goes
            // back to 0.
            prev_len = len;
        } catch (FileNotFoundException e) {
            KLog.d(TAG, "Error1 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
    }

    /**************************************************************************/
    /* Org Name  ： dispTarget                                                */
    /* Function  ： 目的線表示処理                                            */
    /**************************************************************************/
    void dispTarget(Canvas canvas) {
        if (waypoint_name == null) {
            return;
        }
        Paint paint = new Paint();
        // Starts at the current-position mark, in the same screen coordinates dispPlaceMark uses.
        float xc = (float) (x_current - (x_view - x_screen_half));
        float yc = (float) (y_current - (y_view - y_screen_half));
        // ターゲット座標
        float xw = (float) (map_width * ((waypoint_x - x1_map) / x_dim) - (x_view - x_screen_half));
        // Destination converted like every other point; the line is not clamped.
        float yw = (float) (map_height * ((y1_map - waypoint_y) / y_dim) - (y_view - y_screen_half));
        paint.setColor(property_target_color);
        paint.setStrokeWidth(property_target_size);
        canvas.drawLine(xc, yc, xw, yw, paint);
        paint.setStrokeWidth(line_width1);
        paint.setColor(property_font_color);
        // A new Paint fills by default, so the destination is drawn as a solid dot 4 dp wide in
        // the font colour.
        canvas.drawCircle(xw, yw, 4 * screen_density, paint);
    }

    /**************************************************************************/
    /* Org Name  ： dispWayPoint                                              */
    /* Function  ： 保存地点表示処理                                          */
    /**************************************************************************/
    void dispWayPoint(Canvas canvas) {
        // Draws only when the waypoint preference is on and points are loaded.
        if (YamaNavi.check_pref_WayPoint() && Way_Points.size() != 0) {
            Paint paint = new Paint();
            paint.setColor(property_font_color);
            paint.setTextSize(property_font_size);
            paint.setStrokeWidth(line_width1);
            // 描画座標に表示
            for (int i = 0; i < Way_Points.size(); i++) {
                float xw = (float) (map_width * ((Way_Xs.get(i) - x1_map) / x_dim) - (x_view - x_screen_half));
                float yw = (float) (map_height * ((y1_map - Way_Ys.get(i)) / y_dim) - (y_view - y_screen_half));
                // The destination is filled and other points are outlined; a null waypoint_name
                // matches none of them.
                if (Way_Points.get(i).equals(waypoint_name)) {
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawCircle(xw, yw, 4 * screen_density, paint);
                paint.setStyle(Paint.Style.FILL);
                // The label is placed 5 dp right of and 4 dp below the point, always filled.
                canvas.drawText(Way_Points.get(i),
                                xw + (5 * screen_density),
                                yw + (4 * screen_density), paint);
            }
        }
    }

    /**************************************************************************/
    /* Org Name  ： setFontSize                                               */
    /* Function  ： 配置直後に呼び出し、密度と比較しテキストを変換する          */
    /* Arguments ： 画面密度                                                  */
    /**************************************************************************/
    public static void setFontSize(float density) {
        // Must run before setProperty, since the track width, route width and font size are
        // multiplied by screen_density there.
        screen_density = density;
        font_size1 = (float) (18.0 * density);
        font_size3 = (float) (24.0 * density);
        line_width1 = 2;
        line_width2 = 4;
        track_ball = 20.0 * density;
    }

    /**************************************************************************/
    /* Org Name  ： setGpsFlagInit                                            */
    /* Function  ： GPS　フラッグの初期化                                     */
    /**************************************************************************/
    public static void setGpsFlagInit() {
        // After this the next in-range fix recenters the view and an out-of-range fix warns again.
        gps_warning = false;
        gps_outrange = false;
        gps_first = true;
        gps_on = false;
    }

    /**************************************************************************/
    /* Org Name  ： setMapCentral                                             */
    /* Function  ： 表示マップ中心をセットする                                */
    /**************************************************************************/
    public static void setMapCentral() {
        // Centre of the scaled map.
        x_view = map_width / 2;
        y_view = map_height / 2;
    }

    /**************************************************************************/
    /* Org Name  ： setJumpProcess                                            */
    /* Function  ： ジャンプ処理　（中心座標セット）                          */
    /**************************************************************************/
    public static void setJumpProcess(int jump) {
        // Jump codes: 0 recenters on the next fix, 1 goes to the destination, 2 to pSize + 1 go to
        // waypoint jump − 2, and pSize + 2 to pSize + 8 go to the route start, route end, map
        // centre and the four corners. Example: with 3 waypoints, 2–4 are points and 5 is the
        // route start.
        int pSize = Way_Points.size();
        if (jump == 0) {
            // The jump happens in onDraw once an in-range fix arrives.
            gps_first = true;
        } else if (jump == 1) {
            if (waypoint_name != null) {
                x_view = map_width * ((waypoint_x - x1_map) / x_dim);
                y_view = map_height * ((y1_map - waypoint_y) / y_dim);
            }
        } else if (jump == pSize+2) {
            if (Route_Count > 0) {
                x_view = map_width * ((Route_Xs.get(0) - x1_map) / x_dim);
                y_view = map_height * ((y1_map - Route_Ys.get(0)) / y_dim);
            }
        } else if (jump == pSize+3) {
            if (Route_Count > 0) {
                x_view = map_width * ((Route_Xs.get(Route_Count - 1) - x1_map) / x_dim);
                y_view = map_height * ((y1_map - Route_Ys.get(Route_Count - 1)) / y_dim);
            }
        } else if (jump == pSize+4) {
            setMapCentral();
        } else if (jump == pSize+5) {
            // Puts the map's top-left corner at the screen's top-left; the next three branches do
            // the same for the other corners.
            x_view = x_screen_half;
            y_view = y_screen_half;
        } else if (jump == pSize+6) {
            x_view = x_screen_half;
            y_view = map_height - y_screen_half;
        } else if (jump == pSize+7) {
            x_view = map_width - x_screen_half;
            y_view = y_screen_half;
        } else if (jump == pSize+8) {
            x_view = map_width - x_screen_half;
            y_view = map_height - y_screen_half;
        } else if (jump < pSize+9) {
            // The waypoint codes come last, so the fixed codes above are matched first.
            x_view = map_width * ((Way_Xs.get(jump-2) - x1_map) / x_dim);
            y_view = map_height * ((y1_map - Way_Ys.get(jump-2)) / y_dim);
        }
    }

    /**************************************************************************/
    /* Org Name  ： zoomIn                                                    */
    /* Function  ： 拡大率の変更（拡大）                                      */
    /**************************************************************************/
    public static void zoomIn() {
        // Below or at SCALE_MID the scale doubles; above it, it grows by 1 until SCALE_MAX.
        // Example: 0.5 becomes 1.0, and 2 becomes 3 if 2 is above the middle.
        if (scale < ComDef.SCALE_MAX) {
            double new_scale;
            if (scale <= ComDef.SCALE_MID) {
                new_scale = scale * 2;
            } else {
                new_scale = scale + 1;
            }
            // Must run before scale is updated, because it divides the centre by the old scale.
            YamaNavi_zoom(scale, new_scale);
            scale = new_scale;
        }
    }

    /**************************************************************************/
    /* Org Name  ： zoomOut                                                   */
    /* Function  ： 拡大率の変更（縮小）                                      */
    /**************************************************************************/
    public static void zoomOut() {
        double new_scale;
        // Mirrors zoomIn: halves at or below SCALE_MID and steps down by 1 above it, stopping at
        // SCALE_MIN.
        if (scale > ComDef.SCALE_MIN) {
            if (scale <= ComDef.SCALE_MID) {
                new_scale = scale / 2;
            } else {
                new_scale = scale - 1;
            }
            YamaNavi_zoom(scale, new_scale);
            scale = new_scale;
        }
    }

    /**************************************************************************/
    /* Org Name  ： getMapImage                                               */
    /* Function  ： マップImage（単独面）を読込み、寸法を取得                  */
    /* Return    ： false : 読込み失敗                                        */
    /**************************************************************************/
    public static boolean getMapImage(String path) {
        // 分割面の場合はページ単位で読込むため処理なし
        if (page_number <= 1) {
            // The previous bitmap is released before it is replaced.
            if (map_image != null) {
                map_image.recycle();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            map_image = BitmapFactory.decodeFile(path, options);
            if (map_image == null) {
                return false;
            }
            // Sizes come from the decoded bitmap and replace the values from the property file;
            // map_width and map_height are set unscaled.
            map_height = map_image.getHeight();
            map_height_org = map_height;
            map_width = map_image.getWidth();
            map_width_org = map_width;
            calRadius();
            // Passes 0, 0 to YamaNavi.set_emsg once the map has loaded.
            YamaNavi.set_emsg(0, 0);
        }
        return true;
    }

    /**************************************************************************/
    /* Org Name  ： YamaNavi_zoom                                             */
    /* Function  ： マップ情報に拡大縮小率を掛けて、表示する座標を更新         */
    /* Parameter ： scale_old 古い拡大率                                      */
    /*             　scale_new 新しい拡大率                                  */
    /**************************************************************************/
    public static void YamaNavi_zoom(double scale_old, double scale_new) {
        // Double form of yamanavi_zoom: sizes are rescaled from the 1× values, so repeated zooms
        // do not build up rounding error.
        map_width  = map_width_org  * scale_new;   // マップImage座標全体
        map_height = map_height_org * scale_new;   //
        page_x     = page_x_org     * scale_new;   // マップImageページ単位
        page_y     = page_y_org     * scale_new;   //
        // Converts the centre to 1× and then to the new scale, keeping the same map point in the
        // middle. Example: scale 1 to 2 moves x_view from 500 to 1000.
        x_view = (x_view / scale_old) * scale_new; // 地図の表示中心座標
        y_view = (y_view / scale_old) * scale_new;
        calRadius();
    }
    /**************************************************************************/
    /* Org Name  ： getFileRegexFilter                                        */
    /* Function  ： ファイル正規表現フィルタで指定ファイルの一覧を取得          */
    /**************************************************************************/
    public static FilenameFilter getFileRegexFilter(final String pattern) {
        return new FilenameFilter() {
            public boolean accept(File file, String name) {
                // String.matches needs the pattern to match the whole name, not just part of it.
                boolean ret = name.matches(pattern);
                return ret;
            }
        };
    }
    /**************************************************************************/
    /* Org Name  ： getWayPointFile                                           */
    /* Function  ： 保存地点ファイル（拡張子「wpt」）を検査し情報を取得         */
    /**************************************************************************/
    public static void getWayPointFile(String pref_DirHome, String pref_DirMap) {
        // 保存地点情報クリア
        Way_Points.clear();
        // All three lists are cleared together so they stay the same length.
        Way_Xs.clear();
        Way_Ys.clear();
        // 保存地点ファイル「wpt」読込み
        File[] files = new File(pref_DirHome + "/" + pref_DirMap).listFiles(getFileExtensionFilter(".wpt"));
        // Only the first .wpt file listed is read; the order of listFiles is not defined.
        int length = files.length;
        try {
            if (length > 0) {
                FileReader rfile = new FileReader(pref_DirHome + "/" + pref_DirMap + "/" + files[0].getName());
                BufferedReader br = new BufferedReader(rfile);
                int w_count = 0;
                // 1 行ずつレコード読み込み
                while (true) {
                    String rdata = br.readLine();
                    if (rdata == null) {
                        break;
                    }
                    if (rdata.length() > 0) {
                        // Only lines beginning with W are waypoints; other lines are skipped.
                        if (rdata.substring(0, 1).equals("W")) {
                            // Each pass shortens a run of n spaces to about n/2, so four passes
                            // turn runs of up to 16 spaces into one (16→8→4→2→1).
                            String sdata = rdata.replaceAll("  ", " ").replaceAll("  ", " ");
                            sdata = sdata.replaceAll("  ", " ").replaceAll("  ", " ");
                            String[] parts = sdata.split(" ");
                            // One short line discards every waypoint read so far and ends the
                            // read.
                            if (parts.length < 8) {
                                Way_Points.clear();
                                Way_Xs.clear();
                                Way_Ys.clear();
                                break;
                            }
                            // Field 7 is the name, so a name containing a space keeps only its
                            // first word.
                            Way_Points.add(parts[7]);                                   // 地点名称         [7] area name
                            try {
                                // The first character is the hemisphere: E keeps the value and any
                                // other letter negates it. Example: E139.7 gives 139.7 and W139.7
                                // gives −139.7; latitude is handled the same way with N.
                                if (parts[3].substring(0, 1).equals("E")) {
                                    Way_Xs.add(Double.valueOf(parts[3].substring(1)));  // 座標（経度）　 [3] longitude 経度
                                } else {
                                    Way_Xs.add(Double.valueOf(parts[3].substring(1)) * -1);
                                }
                                if (parts[2].substring(0, 1).equals("N")) {
                                    Way_Ys.add(Double.valueOf(parts[2].substring(1)));  // 座標（緯度）　 [2] latitude 北緯
                                } else {
                                    Way_Ys.add(Double.valueOf(parts[2].substring(1)) * -1);
                                }
                            } catch (NumberFormatException e) {
                                // Any bad number clears all three lists, including the name just
                                // added, so they stay aligned.
                                Way_Points.clear();
                                Way_Xs.clear();
                                Way_Ys.clear();
                                break;
                            }
                            w_count++;
                            // Reading stops after MAX_POINT waypoints.
                            if (w_count >= ComDef.MAX_POINT) {
                                break;
                            }
                        }
                    }
                }
                br.close();
                rfile.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************/
    /* Org Name  ： setRouteTbl                                               */
    /* Function  ： ルートファイル（GPX）を解析し、ルート情報を取得            */
    /**************************************************************************/
    public static void setRouteTbl(String home, String map, String route, String nodisp) {
        // ルート情報クリア
        Route_Xs.clear();
        // State is cleared before the no-display check, so choosing no route leaves an empty
        // route.
        Route_Ys.clear();
        Route_Color = null;
        Route_Color_R = 0;
        Route_Color_G = 0;
        Route_Color_B = 0;
        Route_Size = 0;
        Route_Count = 0;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // route equal to nodisp means no route is shown.
        if (route.equals(nodisp)) {
            return;
        }
        try (FileInputStream is = new FileInputStream(home + "/" + map + "/" + route)) {
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            YamaNaviFunc2 func = new YamaNaviFunc2();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xmlPullParser.getName();
                    // 線の色（BBGGRR）
                    if (name.equals("line_color")) {
                        xmlPullParser.next();
                        Route_Color = xmlPullParser.getText();
                        // Text is read as BBGGRR; a missing or short value uses 0000ff, which
                        // gives blue 0, green 0 and red 0xff.
                        if (Route_Color == null || Route_Color.length() < 6) {
                            Route_Color = "0000ff";
                        }
                        // Each colour is built from two hex digits as high × 16 + low.
                        Route_Color_B = func.convHexToDec(Route_Color.charAt(0));
                        Route_Color_B = Route_Color_B * 16 + func.convHexToDec(Route_Color.charAt(1));
                        Route_Color_G = func.convHexToDec(Route_Color.charAt(2));
                        Route_Color_G = Route_Color_G * 16 + func.convHexToDec(Route_Color.charAt(3));
                        Route_Color_R = func.convHexToDec(Route_Color.charAt(4));
                        Route_Color_R = Route_Color_R * 16 + func.convHexToDec(Route_Color.charAt(5));
                    }
                    // 線の太さ
                    if (name.equals("line_size")) {
                        xmlPullParser.next();
                        String size = xmlPullParser.getText();
                        // An empty size falls back to 2, as does a value convStringToInt reports
                        // as Integer.MAX_VALUE.
                        if (size == null || size.equals("")) {
                            size = "2";
                        }
                        Route_Size = func.convStringToInt(size);
                        if (Route_Size == Integer.MAX_VALUE) {
                            Route_Size = 2;
                        }
                    }
                    // ルート座標
                    if (name.equals("rtept") || name.equals("trkpt")) {
                        int ac = xmlPullParser.getAttributeCount();
                        // Double.MAX_VALUE marks a missing attribute; a point is kept only if both
                        // lon and lat were found.
                        double lon = Double.MAX_VALUE;
                        double lat = Double.MAX_VALUE;
                        for (int i = 0; i < ac; i++) {
                            String attr = xmlPullParser.getAttributeName(i);
                            String value = xmlPullParser.getAttributeValue(i);
                            if (attr.equals("lon")) {
                                lon = func.convStringToDouble(value);
                            } else if (attr.equals("lat")) {
                                lat = func.convStringToDouble(value);
                            }
                        }
                        if (lon != Double.MAX_VALUE && lat != Double.MAX_VALUE) {
                            Route_Xs.add(lon);
                            Route_Ys.add(lat);
                            Route_Count++;
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************/
    /* Org Name  ： getMapProperty                                            */
    /* Function  ： マップ情報（プロパティファイル）を検査し、情報を取得        */
    /**************************************************************************/
    public static int getMapProperty(String proName) {
        // 0 means success; any other value is a string resource id for the error.
        int rc = 0;
        // ** プロパティファイル解析
        try (FileReader fr = new FileReader(proName)) {
            BufferedReader br = new BufferedReader(fr);
            int rcount = 1;
            while (rcount < 13) {
                String rdata = br.readLine();
                switch (rcount) {
                    case 4:
                        grid_x = Integer.valueOf(rdata);
                        break;
                    case 5:
                        grid_y = Integer.valueOf(rdata);
                        break;
                    case 6:
                        y1_map = Double.valueOf(rdata);
                        break;
                    case 7:
                        x1_map = Double.valueOf(rdata);
                        break;
                    case 8:
                        y2_map = Double.valueOf(rdata);
                        break;
                    case 9:
                        x2_map = Double.valueOf(rdata);
                        break;
                    case 10:
                        // The map width is one tile width times the column count. Example: 256 px
                        // tiles in 4 columns give 1024, then multiplied by the current scale.
                        page_x_org = Double.valueOf(rdata);
                        page_x = page_x_org * scale;
                        map_width_org = page_x_org * grid_x;
                        map_width = map_width_org * scale;
                        break;
                    case 11:
                        page_y_org = Double.valueOf(rdata);
                        page_y = page_y_org * scale;
                        map_height_org = page_y_org * grid_y;
                        map_height = map_height_org * scale;
                        break;
                }
                rcount++;
            }
            // Tile count; 1 selects single-bitmap handling in onDraw and getMapImage.
            page_number = grid_x * grid_y;
            br.close();
        } catch (FileNotFoundException e) {
            return R.string.PROPATY_ERROR1;
        } catch (IOException e) {
            return R.string.PROPATY_ERROR1;
        } catch (NumberFormatException | NullPointerException e) {
            // A missing line reaches Double.valueOf as null.
            return R.string.PROPATY_ERROR1;
        }
        // 地図イメージサイズの制限
        if (page_number == 1) {
            // A single-page map is limited by its total pixel count, a tiled map by its pixels per
            // tile.
            if (map_width_org * map_height_org > ComDef.MAP_LIMIT1) {
                return R.string.PROPATY_ERROR2;
            }
        } else {
            if (page_x_org * page_y_org > ComDef.MAP_LIMIT2) {
                return R.string.PROPATY_ERROR2;
            }
        }
        // 座標寸法を計算
        x_dim = x2_map - x1_map;
        // Bottom latitude is subtracted from top, so a correct file gives a positive span.
        y_dim = y1_map - y2_map;
        // 座標寸法の入力範囲をチェック
        if ((0.0 > x_dim || 0.0 > y_dim)) {
            // A negative span returns ERROR3 and skips calRadius; a zero span passes this test.
            rc = R.string.PROPATY_ERROR3;
        } else {
            calRadius();
        }
        return rc;
    }

    /**************************************************************************/
    /* Org Name  ： setProperty                                               */
    /* Function  ： プロパティセットを呼び出し、変数にセットする               */
    /**************************************************************************/
    public static void setProperty(
            String track_color, String track_size, String route_color,
            String route_size, String font_color, String font_size,
            String current_color, String current_size, String target_color,
            String target_size) {
        // Each argument is a decimal index into a ComDef table, and Integer.parseInt throws if it
        // is not a number.
        setPropertyTrackColor(track_color);
        setPropertyTrackSize(track_size);
        setPropertyRouteColor(route_color);
        setPropertyRouteSize(route_size);
        setPropertyFontColor(font_color);
        setPropertyFontSize(font_size);
        setPropertyCurrentColor(current_color);
        setPropertyCurrentSize(current_size);
        setPropertyTargetColor(target_color);
        setPropertyTargetSize(target_size);
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyTrackColor                                     */
    /* Function  ： ログの色をセットする                                      */
    /**************************************************************************/
    private static void setPropertyTrackColor(String track_color) {
        int color = Integer.parseInt(track_color);
        property_tracklog_color = ComDef.TRACK_COLOR_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyTrackSize                                      */
    /* Function  ： ログの太さをセットする                                    */
    /**************************************************************************/
    private static void setPropertyTrackSize(String track_size) {
        int size = Integer.parseInt(track_size);
        // The table width is scaled by screen density, so setFontSize must have run first.
        property_tracklog_size = (int)(ComDef.WIDTH_VALUE[size] * screen_density);
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyRouteColor                                     */
    /* Function  ： ルートの色をセットする                                    */
    /**************************************************************************/
    private static void setPropertyRouteColor(String route_color) {
        int color = Integer.parseInt(route_color);
        // Indices 0 to 6 come from the table; 7 and above use the colour read from the GPX file at
        // alpha 128, so setRouteTbl must come first.
        if (color < 7) {
            property_route_color = ComDef.ROUTE_COLOR_VALUE[color];
        } else {
            property_route_color = Color.argb(128, Route_Color_R, Route_Color_G, Route_Color_B);
        }
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyRouteSize                                      */
    /* Function  ： ルートの太さをセットする                                  */
    /**************************************************************************/
    private static void setPropertyRouteSize(String route_size) {
        int size = Integer.parseInt(route_size);
        property_route_size = (int)(ComDef.WIDTH_VALUE[size] * screen_density);
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyFontColor                                      */
    /* Function  ： フォントの色をセットする                                  */
    /**************************************************************************/
    private static void setPropertyFontColor(String font_size) {
        int color = Integer.parseInt(font_size);
        property_font_color = ComDef.FONT_COLOR_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyFontSize                                       */
    /* Function  ： フォントの大きさをセットする                              */
    /**************************************************************************/
    private static void setPropertyFontSize(String font_size) {
        int size = Integer.parseInt(font_size);
        // The font size is scaled by screen density; the current-position and target widths below
        // are used unscaled.
        property_font_size = ComDef.FONT_SIZE_VALUE[size] * screen_density;
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyCurrentColor                                   */
    /* Function  ： 現在位置の色をセットする                                  */
    /**************************************************************************/
    private static void setPropertyCurrentColor(String current_color) {
        int color = Integer.parseInt(current_color);
        property_current_color = ComDef.CURRENT_COLOR_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyCurrentSize                                    */
    /* Function  ： 現在位置の太さをセットする                                */
    /**************************************************************************/
    private static void setPropertyCurrentSize(String current_size) {
        int color = Integer.parseInt(current_size);
        property_current_size = ComDef.CURRENT_WIDTH_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyTargetColor                                    */
    /* Function  ： 目的線の色をセットする                                    */
    /**************************************************************************/
    private static void setPropertyTargetColor(String target_color) {
        int color = Integer.parseInt(target_color);
        property_target_color = ComDef.TARGET_COLOR_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： setPropertyTargetSize                                     */
    /* Function  ： 目的線の太さをセットする                                  */
    /**************************************************************************/
    private static void setPropertyTargetSize(String target_size) {
        int color = Integer.parseInt(target_size);
        property_target_size = ComDef.TARGET_WIDTH_VALUE[color];
    }

    /**************************************************************************/
    /* Org Name  ： getLocation                                               */
    /* Function  ： ＧＰＳ情報を取得                                          */
    /**************************************************************************/
    public static void getLocation(YamaNaviLocation loc) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 1.5 stays "1.5" and 3.0
        // becomes "3".
        DecimalFormat format = new DecimalFormat("#.##");
        loc.gps = gps_on;
        if (gps_on) {
            loc.lat = loc10to60(y_gps);
            loc.lon = loc10to60(x_gps);
            loc.alt = String.valueOf(a_gps);
            // Distance to the destination is converted from metres by dividing by ComDef.KM.
            double dist = getDistance(y_gps, x_gps, waypoint_y, waypoint_x) / ComDef.KM;
            loc.dest_dist = format.format(dist);
            // Truncated to a whole number for display.
            double airt = C.geoDirection(y_gps, x_gps, waypoint_y, waypoint_x);
            loc.dest_airt = String.valueOf((int) airt);
        }
        loc.dest_name = waypoint_name;
        // The total distance and start time are filled even when GPS is off.
        double distance = getTotalDistanceRaw()/ComDef.KM;
        loc.distance = format.format(distance);
        loc.start_time = getTracklogStartTime();
    }

    /**************************************************************************/
    /* Org Name  ： getTotalDistanceRaw                                       */
    /* Function  ： 読込み済みログデータの総距離（ｍ）を算出                   */
    /**************************************************************************/
    private static double getTotalDistanceRaw() {
        double distance = 0;
        int count = longitudes.size();
        // Fewer than four loaded points give a total of 0.
        if (count < 4) {
            return distance;
        }
        for (int i = 1; i < count; i++) {
            double x1 = longitudes.get(i-1);
            double y1 = latitudes.get(i-1);
            double x2 = longitudes.get(i);
            double y2 = latitudes.get(i);
            // Adds each segment between consecutive loaded points, so only the points held in
            // memory are counted.
            distance += getDistance(y1, x1, y2, x2);
        }
        return distance;
    }

    /**************************************************************************/
    /* Org Name  ： getTracklogStartTime                                      */
    /* Function  ： tracklogファイルの先頭レコードから記録時間を取得           */
    /**************************************************************************/
    private static long getTracklogStartTime() {
        long rc = 0;
        try {
            String path = YamaNavi.get_log_path();
            if (path != null && !path.equals("")) {
                RandomAccessFile fr = new RandomAccessFile(path, "r");
                // Needs more than one record; otherwise it returns 0.
                if (fr.length() > ComDef.LOG_SIZE) {
                    // Offset 24 follows the three 8-byte doubles, so it is the time field of the
                    // first record.
                    fr.seek(24);
                    rc = fr.readLong();
                }
                fr.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**************************************************************************/
    /* Org Name  ： changeScaleGrid                                           */
    /* Function  ： スケール目盛表示のON/OFF                                   */
    /**************************************************************************/
    public static void changeScaleGrid() {
        // Flips the grid on and off; onDraw draws the grid while it is on.
        if (!grid_on) {
            grid_on = true;
        } else {
            grid_on = false;
        }
    }

    /**************************************************************************/
    /* Org Name  ： setScaleGrid                                              */
    /* Function  ： スケール目盛表示状態の設定                                  */
    /**************************************************************************/
    public static void setScaleGrid(Boolean flag) {
        // The Boolean is unboxed, so a null argument throws.
        grid_on = flag;
    }
}
/**************************************************************************/
/* End of Program                                                         */
/**************************************************************************/
