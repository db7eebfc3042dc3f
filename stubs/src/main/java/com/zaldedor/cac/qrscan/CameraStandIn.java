/*
 * Stand-in for the device's camera (a device cannot be had on the JVM host): a "frame" is the
 * newest image file (PNG or JPEG) in the folder "camera" of the application directory. Put a
 * picture there to have ScanActivity see it.
 */
package com.zaldedor.cac.qrscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldedor.cas.configuration.CASConf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraStandIn {

	public static File getFolder() {
		File folder = new File(CASConf.getApplicationDir(), "camera");
		folder.mkdirs();
		return folder;
	}

	/** @return the newest picture in the camera folder, or null when there is none */
	public static Bitmap takeFrame() {
		File newest = null;
		File[] files = getFolder().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		if (newest == null) {
			return null;
		}
		try {
			byte[] picture = Files.readAllBytes(newest.toPath());
			return BitmapFactory.decodeByteArray(picture, 0, picture.length);
		} catch (IOException e) {
			return null;
		}
	}
}
