package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualcomm.qlearn.EPApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * All static methods in the class. Factory defaults are returned internally.
 * Set/Remove methods are used to override user defaults. Get methods return
 * user defaults or factory defaults, as appropriate.
 *
 */
public class EPUserDefaults {
	private static final String USER_DEFAULTS = "UserDefaults";
	private static HashMap<String, Object> _factoryDefaults = null;
	
	/**
	 * Get the shared preferences used for user defaults.
	 */
	private static SharedPreferences getSharedPreferences() {
		final Context ctx = EPApplication.getAppContext();
		return ctx.getSharedPreferences(USER_DEFAULTS, Context.MODE_PRIVATE);
	}

	/**
	 * Get defaults that are built into the app.
	 * @param key = key for which you want the factory default
	 * @return an object that can be cast to the expected type
	 */
	private synchronized static Object factoryDefaults(String key) {
		if (_factoryDefaults == null) {
			_factoryDefaults = new HashMap<String, Object>();
			_factoryDefaults.put("serviceEnvironment", "prod");
		}
		return _factoryDefaults.get(key);
	}
	
	/**
	 * Sets the value of the specified default key to the specified string value. 
	 * @param defaultName	the key with which to associate the value
	 * @param value			a string object
	 */
	public static void setString(final String defaultName, final String value) {
		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putString(defaultName, value).commit();
	}
	
	/**
	 * Returns the string value associated with the specified key, or the
	 * factory default if none is stored.
	 */
	public static String getString(final String defaultName) {		
		final SharedPreferences prefs = getSharedPreferences();
		final String type = (String)factoryDefaults(defaultName);
		return prefs.getString(defaultName, type);
	}

	public static void setInteger(final String defaultName, final Integer value) {
		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putInt(defaultName, value).commit();
	}

	public static Integer getInteger (final String defaultName) {		
		final SharedPreferences prefs = getSharedPreferences();
		Integer type = (Integer)factoryDefaults(defaultName);
		if (type == null) {
			type = -1;
		}
		return prefs.getInt(defaultName, type);
	}
	
	public synchronized static void setStringSet(final String defaultName, final Set<String> value) {
		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putStringSet(defaultName, value).commit();
	}

	public synchronized static Set<String> getStringSet (final String defaultName) {
		final SharedPreferences prefs = getSharedPreferences();
		final Set<String>type = new HashSet<>();
		return prefs.getStringSet(defaultName, type);
	}
	
	public static void setBoolean(final String defaultName, final Boolean value) {
		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putBoolean(defaultName, value).commit();
	}
	
	public static Boolean getBoolean(final String defaultName) {
		final SharedPreferences prefs = getSharedPreferences();
		Boolean type = (Boolean)factoryDefaults(defaultName);
		if (type == null) {
			type = false;
		}
		return prefs.getBoolean(defaultName, type);
	}

	/**
	 * Removes the default identified by defaultName.
	 */
	public static void removeObjectForKey(final String defaultName) {
		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().remove(defaultName).commit();
	}
}
