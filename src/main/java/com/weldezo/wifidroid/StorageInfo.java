/*
 * Computes storage figures for the device data directory or for any given path from StatFs block
 * counts. Bytes are the block count times the block size, used space is total minus available, and
 * a percentage is 100 × used / total. Each call builds a fresh StatFs, so results reflect the
 * filesystem at that moment.
 */
package com.weldezo.wifidroid;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

@SuppressWarnings("deprecation")
public class StorageInfo {

	public static double getDataUsedBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The subtraction and multiplication are done in double, so large volumes do not overflow.
		// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is beyond int range.
		double sdAvailSize = (double) stat.getBlockCount() - stat.getAvailableBlocks();
		return sdAvailSize * stat.getBlockSize();

	}

	public static double getAvailableBytes(String path) {
		File sdCardSpace = new File(path);
		StatFs stat = new StatFs(sdCardSpace.getPath());
		double sdAvailSize = stat.getAvailableBlocks();
		return sdAvailSize * stat.getBlockSize();

	}

	public static double getDataTotalBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		double sdTotalSize = stat.getBlockCount();
		return sdTotalSize * stat.getBlockSize();

	}

	public static double getUsedBytes(String path) {
		File sdCardSpace = new File(path);
		StatFs stat = new StatFs(sdCardSpace.getPath());
		double sdAvailSize = (double) stat.getBlockCount() - stat.getAvailableBlocks();
		return sdAvailSize * stat.getBlockSize();

	}

	public static double getDataUsedPercent() {
		// This is double arithmetic, so a filesystem reporting zero total blocks yields NaN rather
		// than throwing.
		return ((100 * getDataUsedBytes()) / getDataTotalBytes());

	}

	public static double getTotalBytes(String path) {
		File sdCardSpace = new File(path);
		StatFs stat = new StatFs(sdCardSpace.getPath());
		double sdTotalSize = stat.getBlockCount();

		return sdTotalSize * stat.getBlockSize();

	}

	public static double getUsedPercent(String path) {
		return ((100 * getUsedBytes(path)) / getTotalBytes(path));

	}

}
