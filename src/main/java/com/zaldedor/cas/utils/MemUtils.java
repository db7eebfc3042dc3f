/*
 * Sizes and deletes directory trees by walking them recursively, and copies a file by streaming it
 * through a 16 KB buffer. An IOException during the copy comes out as a TechnicalException naming
 * both paths.
 */
package com.zaldedor.cas.utils;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and storage helpers.
 */
public class MemUtils {

	public static long calculateSizeOfDirectory(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, which then counts as 0
		// bytes.
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? calculateSizeOfDirectory(file) : file.length();
			}
		}
		return size;
	}

	public static void copyFile(File src, File dst) throws TechnicalException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			copy(in, out);
		} catch (IOException e) {
			throw new TechnicalException("Cannot copy " + src + " to " + dst, e);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[16 * 1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			// Only count bytes are written, since a read may fill the buffer partly; e.g. a 20 KB
			// file goes out as 16384 then 4096 bytes.
			out.write(buffer, 0, count);
		}
	}

	/** Deletes the folder with everything in it. */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
		// Runs after the loop, as a directory can only be deleted once it is empty.
		dir.delete();
	}
}
