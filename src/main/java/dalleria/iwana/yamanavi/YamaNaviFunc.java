/*
 * Helpers that list the .gpx file names in a directory behind a placeholder entry, map one hex
 * digit to its value, and parse strings to int or double with a sentinel value on failure.
 */
package dalleria.iwana.yamanavi;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

public class YamaNaviFunc {
	public String[] getRouteList(String route_path, Context context) {
		File dir = new File(route_path);

		// listFiles returns null when the path is not a readable directory, and that case is
		// handled like no matches. The suffix test is case sensitive, so "a.GPX" is skipped.
		File[] files = dir.listFiles(getFileExtensionFilter(".gpx"));
		if (files == null || files.length == 0) {
			// 該当するファイルが1つもない場合
			String[] _data = {
					context.getString(R.string.NODISP)
			};
			return _data;
		}

		// ファイル名のみを文字列の配列に格納する
		String[] _data = new String[files.length+1];
		// The placeholder always sits at index 0, so files[i] appears at index i+1.
		_data[0] = context.getString(R.string.NODISP);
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
		// Any char outside 0-9, A-F and a-f matches no case and yields 0, the same as '0'.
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
		// Integer.MAX_VALUE marks a failed parse, e.g. " 12" or "1.5", and cannot be told apart
		// from the input "2147483647".
		int rc = Integer.MAX_VALUE;
		try {
			rc = Integer.valueOf(data);
		}
		catch (NumberFormatException nfex) {
        }
		
		return rc;
	}

	public double convStringToDouble(String data) {
		double rc = Double.MAX_VALUE;
		try {
			rc = Double.valueOf(data);
		}
		catch (NumberFormatException nfex) {
        }
		
		return rc;
	}
}
