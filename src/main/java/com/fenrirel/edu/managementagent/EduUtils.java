/*
 * Static helpers used across the agent: permission and platform-version checks, reflective calls
 * into hidden Android framework methods, executor factories, null-tolerant comparisons,
 * fixed-length string splitting and Gson parsing. The reflective and parsing helpers log a failure
 * and return a fallback instead of throwing.
 */
package com.fenrirel.edu.managementagent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class EduUtils {
	public static final String TAG = "EduUtils";
	
	public static boolean isQmiSupported(Context context) {
		String qmiPermission = "com.qualcomm.permission.ACCESS_QUALCOMM_QMI";
		// Checks the permission for either the calling process or this app; only
		// PERMISSION_GRANTED gives true.
		int res = context.checkCallingOrSelfPermission(qmiPermission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Reads the user id through the hidden UserManager.getUserHandle by reflection; any failure,
	 * such as the method not existing, gives -1.
	 */
	public static int getAppOwnerId(Context context) {
		int id = -1;
		try {
			UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
			Method method = UserManager.class.getDeclaredMethod("getUserHandle");
			method.setAccessible(true);
			id = (Integer)method.invoke(um);
		} catch(Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
			id = -1;
		}
		return id;
	}

	/**
	 * Calls the hidden ConnectivityManager.setMobileDataEnabled by reflection; any failure is only
	 * logged, and the caller is not told.
	 */
	public static void enableMobileData(Context context, boolean state) {
		try {
			ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(connectionManager, state);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}

	public static ExecutorService newThreadPoolExecutor(int threadCount) {
		return Executors.newFixedThreadPool(threadCount);
	}

	public static ScheduledExecutorService newScheduledThreadPoolExecutor(int threadCount) {
		return Executors.newScheduledThreadPool(threadCount);
	}

	/*
	 * This is only atleast check as contains in both order with time complexity O(n^2)
	 * Ex  [1, 2] and [2, 1] return true
	 * [1, 2] and [1, 1, 2] return true
	 */
	public static <T> boolean compareList(List<T> list1, List<T> list2) {
		// Two nulls count as equal and exactly one null as unequal. For example, [1, 2] against
		// [2] gives false, because the second list does not contain 1.
		boolean status = true;
		if(list1 == null && list2 == null) {
			status = true;
		} else if(list1 != null && list2 == null) {
			status = false;
		} else if(list1 == null && list2 != null) {
			status =false;
		} else if(!list1.containsAll(list2) || !list2.containsAll(list1)) {
			status = false;
		}
		return status;
	}

	/**
	 * A null-safe equals: isEqual(null, null) is true, and isEqual(null, "a") is false.
	 */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Cuts src into pieces of len characters, with a shorter last piece if needed. For example,
	 * split("abcdefg", 3) gives ["abc", "def", "g"]. A null src throws NullPointerException.
	 */
	public static List<String> split(String src, int len) {
		List<String> result = new ArrayList<String>();
		for (int i=0; i < src.length(); i+= len ) {
			result.add(src.substring(i,
					Math.min(src.length(), i + len)));
		}
		return result;
	}

    public static boolean isKitKatAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns null when Gson throws on malformed input, so callers must check for null.
     */
    public static <T> T parseJson(String json, Class<T> type) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, type);
        } catch (Exception je) {
            Log.e(TAG, "Invalid json data: " + je.getMessage());
        }
        return t;
    }

    /**
     * Whitespace-only input counts as empty, so isEmpty("   ") is true.
     */
    public static boolean isEmpty(String s) {
        return (s == null || s.trim().length() == 0);
    }
}
