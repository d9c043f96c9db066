package com.qualcomm.qlearn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.service.PersonSchoolZoneStatus;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * All static methods. Stored values (login state, person id, sync time, ...) live in the app's
 * own preferences file, separate from EPUserDefaults. Methods without a Context parameter use the
 * application context from EPApplication.
 */
public class Utilities {
	private static final String TAG = Utilities.class.getSimpleName();
	private static final String SHARED_OBJECTS = "SharedObjects";
	private static final int BUFFER_SIZE = 8192;

	/**
	 * One Gson for the app; it knows how to read PersonSchoolZoneStatus.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(PersonSchoolZoneStatus.class, new PersonSchoolZoneStatus.PersonStatusDeserializer())
			.create();

	/**
	 * Online state per person id, as last reported by the server.
	 */
	private static final Map<String, Boolean> onlineStatus = new HashMap<String, Boolean>();

	private static SharedPreferences getSharedPreferences(final Context context) {
		return context.getSharedPreferences(SHARED_OBJECTS, Context.MODE_PRIVATE);
	}

	/**
	 * Stores a string value under the given key.
	 */
	public static void saveObject(final String key, final String value) {
		getSharedPreferences(EPApplication.getAppContext()).edit().putString(key, value).commit();
	}

	/**
	 * Stores a long value under the given key.
	 */
	public static void saveObject(final Context context, final String key, final long value) {
		getSharedPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * Stores an int value under the given key.
	 */
	public static void saveObject(final Context context, final String key, final int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Returns the string stored under the given key, or "" if there is none.
	 */
	public static String getObjFrmShared(final String key) {
		return getSharedPreferences(EPApplication.getAppContext()).getString(key, "");
	}

	/**
	 * Returns the long stored under the given key, or 0 if there is none.
	 */
	public static long getObjFrmSharedLong(final Context context, final String key) {
		return getSharedPreferences(context).getLong(key, 0L);
	}

	/**
	 * Returns the int stored under the given key, or 0 if there is none.
	 */
	public static int getObjFrmSharedInt(final Context context, final String key) {
		return getSharedPreferences(context).getInt(key, 0);
	}

	/**
	 * Reports a connected active network.
	 */
	public static boolean getNetworkStatus(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The shared Gson instance.
	 */
	public static Gson gsonInstance() {
		return gson;
	}

	/**
	 * Parses JSON into an object of the given type. Returns null for null or unparseable JSON.
	 */
	public static <T> T parseJson(final String json, final Class<T> type) {
		T t = null;
		try {
			t = gson.fromJson(json, type);
		} catch (Exception e) {
			EPLog.e(TAG, "Invalid json data: " + e.getMessage());
		}
		return t;
	}

	/**
	 * Closes the stream, if any, and ignores a failure to close it.
	 */
	public static void closeInputStream(final InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				EPLog.e(TAG, "Failed to close stream: " + e.getMessage());
			}
		}
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmptyString(final String string) {
		return string == null || string.length() == 0;
	}

	public static synchronized boolean isPersonWithIDOnline(final String personID) {
		return Boolean.TRUE.equals(onlineStatus.get(personID));
	}

	public static synchronized void setOnlineForPersonWithID(final String personID, final Boolean online) {
		onlineStatus.put(personID, online);
	}

	/**
	 * The named directory under the app's private data directory (see EPHelper).
	 */
	public static File directoryForCacheDirectoryName(final String name) {
		return EPHelper.directoryForCacheDirectoryName(name);
	}

	/**
	 * A context that can show dialogs for this activity: its parent when it runs inside a tab
	 * host, otherwise the activity itself.
	 */
	public static Context getDialogContext(final Activity activity) {
		final Activity parent = activity.getParent();
		return parent != null ? parent : activity;
	}

	/**
	 * Decompresses a gzip file into a file next to it, named without the ".gz" ending
	 * (e.g. "assignment.gz" -> "assignment").
	 *
	 * @param inputFile    the gzip file
	 * @param deleteSource whether to delete inputFile after a successful decompression
	 * @return the decompressed file
	 */
	public static File unGzip(final File inputFile, final boolean deleteSource) throws IOException {
		final String name = inputFile.getName();
		final String outputName = name.endsWith(".gz") ? name.substring(0, name.length() - 3) : name + ".out";
		final File outputFile = new File(inputFile.getParentFile(), outputName);

		final InputStream fileIn = new FileInputStream(inputFile);
		final InputStream in;
		try {
			in = new GzipCompressorInputStream(new BufferedInputStream(fileIn));
		} catch (IOException e) {
			closeInputStream(fileIn);
			throw e;
		}
		try {
			final OutputStream out = new FileOutputStream(outputFile);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			closeInputStream(in);
		}

		if (deleteSource) {
			inputFile.delete();
		}
		return outputFile;
	}

	/**
	 * Extracts a tar file into the given directory, creating the directories it needs.
	 */
	public static void unTar(final File inputFile, final File outputDir) throws IOException, ArchiveException {
		final InputStream is = new BufferedInputStream(new FileInputStream(inputFile));
		try {
			final ArchiveInputStream<? extends ArchiveEntry> tarInputStream = new ArchiveStreamFactory()
					.createArchiveInputStream(ArchiveStreamFactory.TAR, is);
			final String outputDirPath = outputDir.getCanonicalPath();
			ArchiveEntry entry;
			while ((entry = tarInputStream.getNextEntry()) != null) {
				final File outputFile = new File(outputDir, entry.getName());
				final String outputPath = outputFile.getCanonicalPath();
				if (!outputPath.equals(outputDirPath) && !outputPath.startsWith(outputDirPath + File.separator)) {
					throw new IOException("Entry outside target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					outputFile.mkdirs();
				} else {
					outputFile.getParentFile().mkdirs();
					final OutputStream out = new FileOutputStream(outputFile);
					try {
						copy(tarInputStream, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			closeInputStream(is);
		}
	}

	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
