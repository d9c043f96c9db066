/*
 * Runs as a sticky Android service that can be both started and bound, and it drives the policy
 * lifecycle. onCreate fetches the shared EduServiceFactory singleton. onStartCommand starts the
 * policy manager on a new thread and registers a permission-guarded receiver for commands from a
 * support app. onDestroy stops the policy manager and unregisters that receiver. Bound clients
 * reach the service and its factory through the returned binder.
 */
package com.fenrirel.edu.managementagent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class EduService extends Service {
	private static final String TAG = "EduService";
	private static final String INTER_APP_ACTION = "com.fenrirel.edu.support.REVOKE_POLICY";
	private static final String SCHOOLZONE_PERMISSION = "com.fenrirel.edu.permission.SCHOOLZONE";
	/**
	 * Static, so other classes such as EduUserManager can ask whether a start command has arrived
	 * without binding; onStartCommand sets it true.
	 */
	private static boolean isServiceStarted;

	private EduServiceFactory serviceFactory;
	private InterAppReceiver interAppReceiver;
	/**
	 * Lets onDestroy unregister the receiver only after a start command has registered it, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered;

	private final IBinder sZServieBinder = new SZServieBinder();

	/**
	 * getService is package-private, so only code in this package can reach the service instance,
	 * while getServiceFactory is public.
	 */
	public class SZServieBinder extends Binder {
		EduService getService() {
			return EduService.this;
		}

		public EduServiceFactory getServiceFactory() {
			return serviceFactory;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return sZServieBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		serviceFactory = EduServiceFactory.getInstance(EduService.this);
		interAppReceiver = new InterAppReceiver();
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		isServiceStarted = true;
		(new Thread(new Runnable() {
			@Override
			public void run() {
				serviceFactory.getPolicyManager().startService();
			}
		})).start();
		// Only broadcasters holding the SCHOOLZONE permission can deliver INTER_APP_ACTION here,
		// and the null handler makes onReceive run on the main thread.
		registerReceiver(interAppReceiver, new IntentFilter(INTER_APP_ACTION), SCHOOLZONE_PERMISSION, null);
		receiverRegistered = true;
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		serviceFactory.getPolicyManager().stopService();
		if (receiverRegistered) {
			unregisterReceiver(interAppReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	public static boolean isServiceStarted() {
		return isServiceStarted;
	}

	class InterAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or unknown "command" extra matches no branch and does nothing.
			if (intent.getAction().equals(INTER_APP_ACTION)) {
				String command = intent.getStringExtra("command");
				Log.d(TAG, "Received remote command from support app " + command);
				// NOTIFY_UNINSTALL does what NOTIFY_REVOKE does, then also removes the password
				// restriction and finally the device admin.
				if ("NOTIFY_UNINSTALL".equals(command)) {
					serviceFactory.getPolicyManager().clear();
					serviceFactory.getAdminManager().removePasswordRestriction();
					serviceFactory.getAdminManager().removeAdmin();
				} else if ("NOTIFY_REVOKE".equals(command)) {
					serviceFactory.getPolicyManager().clear();
				} else if ("NOTIFY_APPLY".equals(command)) {
					serviceFactory.getPolicyManager().apply();
				} else if("NOTIFY_DISABLE_UPGRADE".equals(command)) {
					serviceFactory.getPolicyManager().applyRemoteCommand(RemoteCommand.DISABLE_UPGRADE, null);
				} else if("NOTIFY_ENABLE_UPGRADE".equals(command)) {
					serviceFactory.getPolicyManager().applyRemoteCommand(RemoteCommand.ENABLE_UPGRADE, null);
				}
			}
		}
	}
}
