/*
 * Keeps user-related state for the agent. It persists values in a private "edu" SharedPreferences
 * file through generic typed getters and setters. It holds in-memory flags for whether the app
 * owner user is present and in the foreground, and it creates a device identifier on first use. It
 * passes license acceptance from the OEM service on to a UI listener and starts EduService once
 * the license is accepted. It also sends short "NAME:value" text messages to a support app as UDP
 * datagrams to the local host, one at a time.
 */
package com.fenrirel.edu.managementagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Stores all the user related information used by the service.
 */
public class EduUserManager implements LicenseListner, InternalService{
	private static final String TAG = "EduUserManager";
	private static final String PREFERENCE = "edu";
	private static final String KEY_KNOX_LICENSE_ACCEPTED = "KEY_KNOX_LICENSE_ACCEPTED";
	private static final String KEY_MODEM_ID = "MODEM_ID";

	private SharedPreferences sharedPrefs;
	private Context context;
	private String modemId;
	private OemServiceInterface oemService;
	private LicenseListner uiListner;
	/**
	 * Both flags start true. The foreground flag then follows user-switch broadcasts, while
	 * presence changes only through its setter.
	 */
	private boolean isAppOwnerPresent = true;
	private boolean isAppOwnerForeground = true;
	/**
	 * Uses a single thread, so notifications are sent in the order they were queued.
	 */
	private ExecutorService notificationThread;

	public EduUserManager(Context context, OemServiceInterface oemService) {
		this.notificationThread = EduUtils.newThreadPoolExecutor(1);
		this.context = context;
		sharedPrefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		this.oemService = oemService;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_FOREGROUND);
		filter.addAction(Intent.ACTION_USER_BACKGROUND);

		// ACTION_USER_BACKGROUND sets isAppOwnerForeground false and ACTION_USER_FOREGROUND sets
		// it true; any other action is ignored.
		BroadcastReceiver userSwitchReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
					setAppOwnerForeground(false);
					Log.d(TAG, "User entering background");
				} else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
					setAppOwnerForeground(true);
					Log.d(TAG, "User entering foreground");
				}
			}
		};
		context.registerReceiver(userSwitchReceiver, filter);
	}

	/**
	 * Tries the cached field first and then the stored preference. Only when neither exists does
	 * it generate a random UUID and persist it, so the same identifier survives restarts until the
	 * preferences are cleared.
	 */
	public String getModemId() {
		if (modemId == null) {
			modemId = sharedPrefs.getString(KEY_MODEM_ID, null);
			if (modemId == null) {
				modemId = UUID.randomUUID().toString();
				set(KEY_MODEM_ID, modemId);
			}
		}
		return modemId;
	}

	/**
	 * Remembers the UI listener, then passes this object to the OEM service, whose result comes
	 * back through accepted below.
	 */
	public void acceptLicense(LicenseListner licenseListner) {
		uiListner = licenseListner;
		oemService.acceptLicense(this);
	}

	@Override
	public void startService() {}
	
	@Override
	public void stopService() {}
	
	public boolean isKnoxLicenseAccepted() {
        return sharedPrefs.getBoolean(KEY_KNOX_LICENSE_ACCEPTED, false);
    }

    public void setKnoxLicenseAccepted(boolean state) {
    	set(KEY_KNOX_LICENSE_ACCEPTED, state);
    }

    public boolean isAppOwnerPresent() {
    	return isAppOwnerPresent;
    }

    public synchronized void setAppOwnerPresent(boolean isAppOwnerPresent) {
    	this.isAppOwnerPresent = isAppOwnerPresent;
    }

    public boolean isAppOwnerForeground() {
    	return isAppOwnerForeground;
    }

    public synchronized void setAppOwnerForeground(
			boolean isAppOwnerForeground) {
		this.isAppOwnerForeground = isAppOwnerForeground;
	}

	/*
     * Generic get and set methods for various policies
     */

	public String getString(String key) {
		return sharedPrefs.getString(key, null);
	}

	/**
	 * A missing key gives 0, returned boxed as a Long.
	 */
	public Long getLong(String key) {
		return sharedPrefs.getLong(key, 0);
	}

	public Long getLong(String key, long defaultValue) {
		return sharedPrefs.getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sharedPrefs.getBoolean(key, defaultValue);
	}

	/**
	 * A missing key gives a new, empty HashSet rather than null.
	 */
	public Set<String> getStringSet(String key) {
		return sharedPrefs.getStringSet(key, new HashSet<String>());
	}

	/**
	 * Every setter here uses commit, which writes synchronously, so the value is stored when the
	 * call returns but the calling thread blocks until then.
	 */
	public void set(String key, boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void set(String key, String value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void set(String key, Long value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// putLong takes a primitive, so passing a null Long throws NullPointerException on
		// unboxing.
		editor.putLong(key, value);
		editor.commit();
	}

	public void set(String key, Set<String> set) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putStringSet(key, set);
		editor.commit();
	}

	public void remove(String key) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(key);
		editor.commit();
	}

	@Override
	public void accepted(boolean status) {
		setKnoxLicenseAccepted(status);
		if (status && !EduService.isServiceStarted()) {
			context.startService(new Intent(context.getApplicationContext(), EduService.class));
		}
		if (uiListner != null)
			uiListner.accepted(status);
	}

	/*
	 * Inter app communication
	 */

    private Runnable notifySupportAppTask(final String message) {
    	return new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Notify "+ message);
				DatagramChannel channel = null;
				try {
					InetAddress inetAddress = InetAddress.getLocalHost();
					final int port = 10001;
					byte[] data = message.getBytes("UTF-8");
					ByteBuffer buff = ByteBuffer.wrap(data);
					InetSocketAddress address = new InetSocketAddress(inetAddress, port);
					channel = DatagramChannel.open();
					channel.send(buff, address);
				} catch(Exception e) {
					Log.e(TAG, "Error sending message to support app "+ e);
				} finally {
					if (channel != null) {
						try {
							channel.close();
						} catch (Exception ignored) {
						}
					}
				}
			}
		};
    }

	public void notifyBluetoothReset(boolean state) {
		// Boolean concatenation gives messages such as "BLUETOOTH:true" or "BLUETOOTH:false"; the
		// USB and school-mode methods follow the same pattern.
		notificationThread.execute(notifySupportAppTask("BLUETOOTH:"+ state));
	}

	public void notifyUsbReset(boolean state) {
		notificationThread.execute(notifySupportAppTask("USB:"+ state));
	}

	public void notifySchoolMode(boolean state) {
		notificationThread.execute(notifySupportAppTask("SCHOOLMODE:"+ state));
	}

	public void notifyRevokePolicy() {
		// Revocation always sends "REVOKE:true"; there is no false form.
		notificationThread.execute(notifySupportAppTask("REVOKE:true"));
	}

	public void createHomeScreenShortcut(String appName) {
		oemService.creatShortcut(appName);
	}
}
