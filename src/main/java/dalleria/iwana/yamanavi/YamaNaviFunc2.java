/*
 * Lists the .gpx file names in a directory after a placeholder label read from a
 * YamaNaviSetting.SimplePrefFragment, maps one hex digit to its value, and parses strings to int
 * or double with a sentinel value on failure.
 */
package dalleria.iwana.yamanavi;

import java.io.File;
import java.io.FilenameFilter;

public class YamaNaviFunc2 {
	public String[] getRouteList(String route_path, YamaNaviSetting.SimplePrefFragment simplePrefFragment) {
		File dir = new File(route_path);

		// A null from listFiles, as for a missing directory, is treated like an empty result, so
		// the caller always gets at least the placeholder.
		File[] files = dir.listFiles(getFileExtensionFilter(".gpx"));
		if (files == null || files.length == 0) {
			// 該当するファイルが1つもない場合
			String[] _data = {
					simplePrefFragment.getString(R.string.NODISP)
			};
			return _data;
		}

		// ファイル名のみを文字列の配列に格納する
		String[] _data = new String[files.length+1];
		// The placeholder fills index 0 and name i goes to index i+1, e.g. two files give an array
		// of three.
		_data[0] = simplePrefFragment.getString(R.string.NODISP);
		for (int i=0; i<files.length; i++) {
			_data[i+1] = files[i].getName();
		}

		return _data;
	}

	public FilenameFilter getFileExtensionFilter(String extension) {
		final String _extension = extension;

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File file, String name) {
				boolean ret = name.endsWith(_extension);
				return ret;
			}
		};
		return filter;
	}

	// Convert format HEX->DEC
	public int convHexToDec(char data) {
		// This default of 0 is returned for any char that matches no case, such as 'g' or ' '.
		int rc = 0;

		switch(data) {
		case '0':
			rc = 0;
			break;
		case '1':
			rc = 1;
			break;
		case '2':
			rc = 2;
			break;
		case '3':
			rc = 3;
			break;
		case '4':
			rc = 4;
			break;
		case '5':
			rc = 5;
			break;
		case '6':
			rc = 6;
			break;
		case '7':
			rc = 7;
			break;
		case '8':
			rc = 8;
			break;
		case '9':
			rc = 9;
			break;
		case 'A':
		case 'a':
			rc = 10;
			break;
		case 'B':
		case 'b':
			rc = 11;
			break;
		case 'C':
		case 'c':
			rc = 12;
			break;
		case 'D':
		case 'd':
			rc = 13;
			break;
		case 'E':
		case 'e':
			rc = 14;
			break;
		case 'F':
		case 'f':
			rc = 15;
			break;
		}
		return rc;
	}

	public int convStringToInt(String data) {
		int rc = Integer.MAX_VALUE;
		try {
			rc = Integer.valueOf(data);
		}
		catch (NumberFormatException nfex) {
        }
		
		return rc;
	}

	public double convStringToDouble(String data) {
		// Double.MAX_VALUE signals failure. Double.valueOf trims surrounding whitespace and
		// accepts forms like "1e3", so " 2.5 " parses to 2.5.
		double rc = Double.MAX_VALUE;
		try {
			rc = Double.valueOf(data);
		}
		catch (NumberFormatException nfex) {
        }
		
		return rc;
	}
}
