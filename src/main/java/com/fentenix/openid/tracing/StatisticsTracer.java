/*
 * Chooses where statistics logs are stored and builds the BufferedFileTracer that writes them. The
 * constructor compares free space on external storage and on the data partition against
 * maxTotalSize, sets the shared static preferExternal flag, and builds a TracerConfig for the
 * chosen file. BufferedFileTracer later reads preferExternal, maxTotalSize and the storage helpers
 * here, and clears the flag when external storage disappears. record forwards an event only while
 * enabled and recording are set.
 */
package com.fentenix.openid.tracing;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fentenix.openid.common.DeviceInfo;
import com.fentenix.openid.common.EventTracer;
import com.fentenix.openid.common.SdkConfig;
import com.fentenix.openid.common.StorageStats;

import java.io.File;
import java.util.Map;

public class StatisticsTracer implements SharedPreferences.OnSharedPreferenceChangeListener, EventTracer {

	/**
	 * All three flags start true in the constructor; record checks enabled and recording.
	 */
	private volatile boolean recording;
	private volatile boolean enabled;
	private volatile boolean logging;
	public int storageMode;
	public long maxAge;
	public int maxFiles;

	/**
	 * Static and read by BufferedFileTracer on every openLogStream call; the most recently
	 * constructed instance decides its value.
	 */
	public static boolean preferExternal = false;
	/**
	 * A location with no more than this much free space is not chosen, and writing stops once free
	 * space drops below it.
	 */
	public static long maxTotalSize = 16 * 1024 * 1024;
	public static int maxFileSize = 8 * 1024 * 1024;

	protected BufferedFileTracer tracer;
	protected static TracerConfig rollingFile = null;
	private static StatisticsTracer instance = null;
	public static String LOG_DIR = "fentenix_openid" + File.separator + "statistics";

	public StatisticsTracer() {
		storageMode = 1;
		maxAge = 604800;
		maxFiles = 200;
		enabled = true;
		recording = true;
		logging = true;

		File logFile = null;
		// The file name is LOG_DIR plus the app key, placed under the chosen storage root.
		String fn = LOG_DIR + File.separator + DeviceInfo.getAppKey();

		StorageStats external = getExternalStats();
		StorageStats data = StorageStats.forPath(Environment.getDataDirectory());
		// 按剩余空间选择日志目录，外部与内部存储都不足时不指定日志文件
		boolean isExternal = true;
		boolean hasSpace = true;
		// For example, with 10 MiB free on external storage and 100 MiB on data, external fails
		// the 16 MiB test and data passes, so the file goes under DeviceInfo.getInternalDir() and
		// preferExternal is false.
		if (external != null) {
			if (external.getFreeBytes() > maxTotalSize) {
				preferExternal = true;
			} else if (data != null && data.getFreeBytes() > maxTotalSize) {
				preferExternal = false;
				isExternal = false;
			} else {
				// Neither location has room, so logFile stays null and the config carries no file.
				hasSpace = false;
			}
		} else if (data != null) {
			if (data.getFreeBytes() > maxTotalSize) {
				preferExternal = false;
				isExternal = false;
			} else {
				hasSpace = false;
			}
		} else {
			// With both stats null, hasSpace stays true, so the internal directory is used without
			// any space check.
			isExternal = false;
		}
		if (hasSpace) {
			if (isExternal) {
				logFile = new File(Environment.getExternalStorageDirectory(), fn);
			} else {
				logFile = new File(DeviceInfo.getInternalDir(), fn);
			}
		}
		SdkConfig.register(this);
		// rollingFile is static, so each new instance replaces the config held there.
		rollingFile = new TracerConfig(logFile, storageMode, maxFileSize, maxFiles,
				"fentenix.statistcs.Tracer", ".log", maxAge);
		tracer = new BufferedFileTracer(rollingFile);
	}

	public static void setInstance(StatisticsTracer inst) {
		instance = inst;
	}

	public static StorageStats getExternalStats() {
		String state = Environment.getExternalStorageState();
		// Media mounted read-only counts as available, just as fully mounted media does.
		boolean available = Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		if (available) {
			return StorageStats.forPath(Environment.getExternalStorageDirectory());
		} else {
			// Null here is what callers treat as no external storage.
			return null;
		}
	}

	public static StorageStats getDataStats() {
		return StorageStats.forPath(Environment.getDataDirectory());
	}

	public static boolean isPreferExternal() {
		return preferExternal;
	}

	public static void resetPreferExternal() {
		preferExternal = false;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	
	}


	public final void record(String trackerName, String action, Map values) {
		// Events are dropped silently when either flag is off or no tracer exists.
		if (enabled && recording && tracer != null) {
			tracer.record(trackerName, action, values);
		}
	}
}
