package com.zaldedor.cas.utils;

import android.content.Context;

import com.zaldedor.cas.log.app.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files from the application's assets: single files to a given path, folders into the
 * internal files directory under their own name. A missing asset is logged, not fatal.
 */
public class AssetsCopingManager {

	private static class Copy {
		final String asset;
		final File destination;
		final boolean folder;
		final boolean overwrite;

		Copy(String asset, File destination, boolean folder, boolean overwrite) {
			this.asset = asset;
			this.destination = destination;
			this.folder = folder;
			this.overwrite = overwrite;
		}
	}

	private final List<Copy> copies = new ArrayList<Copy>();

	/**
	 * @param kind the callers pass 2 for a folder
	 * @param overwrite false keeps files that are already there
	 */
	public void addAssetDir(Context context, String assetDir, int kind, boolean overwrite) {
		copies.add(new Copy(assetDir, new File(context.getFilesDir(), assetDir), true, overwrite));
	}

	/**
	 * @param kind the callers pass 1 for a single file
	 * @param overwrite false keeps a file that is already there
	 */
	public void addAsset(String assetName, String destPath, int kind, boolean overwrite) {
		copies.add(new Copy(assetName, new File(destPath), false, overwrite));
	}

	public void copy(Context context) {
		for (Copy copy : copies) {
			try {
				if (!copy.folder) {
					copyFile(context, copy.asset, copy.destination, copy.overwrite);
					continue;
				}
				String[] names = context.getAssets().list(copy.asset);
				if (names == null || names.length == 0) {
					SLog.w("Asset folder is missing or empty: " + copy.asset);
					continue;
				}
				for (String name : names) {
					copyFile(context, copy.asset + "/" + name, new File(copy.destination, name), copy.overwrite);
				}
			} catch (IOException e) {
				SLog.w("Asset cannot be copied: " + copy.asset, e);
			}
		}
	}

	private static void copyFile(Context context, String asset, File destination, boolean overwrite) throws IOException {
		if (destination.exists() && !overwrite) {
			return;
		}
		destination.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(destination)) {
			MemUtils.copy(in, out);
		}
	}
}
