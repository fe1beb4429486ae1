package com.synolin.utilities.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File helpers.
 */
public abstract class FileUtils {

	protected FileUtils() {}

	/**
	 * Deletes a file, or a folder with everything in it.
	 *
	 * @return {@code true} if the file or folder no longer exists.
	 */
	public static boolean deleteRecursively(File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * @return the length of the file in bytes.
	 * @throws IOException if the file does not exist or is not a file that can be read.
	 */
	public static long getSize(File file) throws IOException {
		if (!file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	public static long getFileSize(String path) throws IOException {
		return getSize(new File(path));
	}
}
