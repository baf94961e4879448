/*
 * Deletion helpers: one deletes a single name under the app's files directory, the other deletes a
 * path recursively.
 */
package hdp.util;

import hdp.http.MyApp;

import java.io.File;

public class FileUtils {

	// 删除应用 files 目录下的文件
	public static void deleteFile(String name) {
		File file = new File(MyApp.getContext().getFilesDir(), name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除目录下的所有内容，deleteThisPath 为 true 时连目录本身一起删除。
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are always deleted, subdirectories included, whatever
					// deleteThisPath says. A blank path returns at once.
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
