/*
 * Holds position and destination values as strings, plus a start time and a GPS flag.
 */
package dalleria.iwana.yamanavi;

public class YamaNaviLocation {
	public String lat;
	public String lon;
	public String alt;

	public String dest_name;
	public String dest_dist;
	public String dest_airt;

	public String distance;
	public long start_time;
	public boolean gps;

}
