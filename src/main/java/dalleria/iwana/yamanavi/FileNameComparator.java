/*
 * Orders File objects by comparing their names with String.compareTo, arguments swapped, so the
 * greatest name comes first and equal names tie.
 */
package dalleria.iwana.yamanavi;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, the largest name first, so yyyyMMdd files come newest first and a
 * yyyyMMdd.gpx sorts just before its yyyyMMdd.bin.
 */
public class FileNameComparator implements Comparator<File> {
	public int compare(File file1, File file2) {
		return file2.getName().compareTo(file1.getName());
	}
}
