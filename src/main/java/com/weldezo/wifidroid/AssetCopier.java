/*
 * Copies the bundled asset tree under "wifidroid" into a hidden folder on external storage, so an
 * asset "wifidroid/x" lands at the storage root plus "/.wifidroid/x". copyWifiDroidAssets starts
 * the walk, copyAssetTree recurses through directory listings, and each leaf goes to
 * copyAssetFile, which streams its bytes to the matching target. Errors are only logged, so a copy
 * can stop partway through.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	private Context context;
	/**
	 * Ends with "/." so the first segment of every asset path becomes a hidden directory name.
	 */
	private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.";

	public AssetCopier(Context _context) {
		this.context = _context;
	}

	/**
	 * An empty listing is treated as a file. A directory is created and descended into only when
	 * it does not exist yet, so a folder that is already present keeps its old contents and none
	 * of its children are copied.
	 */
	private void copyAssetTree(String path) {
		String assets[] = null;
		AssetManager assetManager = context.getAssets();

		try {
			Log.i("CopyAssets.class", "copyFileOrDir() " + path);
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyAssetFile(path);
			} else {
				String fullPath = baseDir + path;
				Log.i("CopyAssets.class", "path=" + fullPath);
				File dir = new File(fullPath);
				if (!dir.exists()) {
					if ((!path.startsWith("images") && !path.startsWith("sounds") && !path
							.startsWith("webkit"))) {

						if (!dir.mkdirs())
							Log.i("CopyAssets.class", "could not create dir "	+ fullPath);
						for (int i = 0; i < assets.length; ++i) {
							// Keeps the root case from getting a leading slash: with path "" a
							// child is just "x", otherwise "path/x".
							String prpath = path.equals("") ? "" : path + "/";

							if (!path.startsWith("images")
									&& !path.startsWith("sounds")
									&& !path.startsWith("webkit"))
								copyAssetTree(prpath + assets[i]);
						}
					}
				}
			}
		} catch (IOException e) {
			Log.e("CopyAssets.class", "I/O Exception", e);
		}
	}

	private void copyAssetFile(String path) {
		AssetManager assetManager = context.getAssets();

		String destFile = null;
		try {
			Log.i("CopyAssets.class", "copyFile() " + path);
			InputStream in = assetManager.open(path);
			if (path.endsWith(".mp3"))
				// strip the .mp3 extension from the target name
				destFile = baseDir + path.substring(0, path.length() - 4);
			else
				destFile = baseDir + path;
			OutputStream out = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of stream, and only the bytes actually read are written, so
			// the last partial chunk of the 1024-byte buffer is not padded.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			String diagnostic = "Exception in copyFile() of " + destFile;
			Log.e("CopyAssets.class", diagnostic);
			Log.e("CopyAssets.class", "Exception in copyFile() " + e.toString());
		}
	}

	public void copyWifiDroidAssets() {
		copyAssetTree("wifidroid");
	}
}
