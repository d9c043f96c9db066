/*
 * Holds the seven device policies and passes each lifecycle step, server update and remote command
 * on to them. The constructor builds every policy over the same OEM service, admin manager and
 * user manager and puts them in one list. apply, clear, reset, storeState and user-switch handling
 * walk that list in its fixed order. startService applies the policies before registering for user
 * broadcasts and starting the Wi-Fi location and school calendar singletons. stopService undoes
 * those steps, stores each policy's state and then turns multi-user off.
 */
package com.fenrirel.edu.managementagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.fenrirel.edu.managementagent.data.DevicePolicy;
import com.fenrirel.edu.managementagent.data.Modes;
import com.fenrirel.edu.managementagent.data.PersonaPolicy;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.data.WifiDevicePolicy;
import com.fenrirel.edu.managementagent.policy.BluetoothManagementPolicy;
import com.fenrirel.edu.managementagent.policy.CameraManagementPolicy;
import com.fenrirel.edu.managementagent.policy.ForceSchoolModePolicy;
import com.fenrirel.edu.managementagent.policy.NetworkConnectionPolicy;
import com.fenrirel.edu.managementagent.policy.Policy;
import com.fenrirel.edu.managementagent.policy.RestrictionPolicy;
import com.fenrirel.edu.managementagent.policy.USBManagementPolicy;
import com.fenrirel.edu.managementagent.policy.WifiManagementPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PolicyManager implements InternalService {
	private final static String TAG = "EduPolicyManager";
	private OemServiceInterface oemService;
	private Context context;
	private EduUserManager userManager;
	private EduAdminManager adminManager;

	private RestrictionPolicy restrictionPolicy;
	private BluetoothManagementPolicy bluetoothPolicy;
	private CameraManagementPolicy cameraPolicy;
	private USBManagementPolicy usbPolicy;
	private WifiManagementPolicy wifiPolicy;
	private NetworkConnectionPolicy networkPolicy;
	private ForceSchoolModePolicy forceSchoolModePolicy;
	/**
	 * List order is the order in which every bulk operation visits the policies, so the
	 * restriction policy runs first and force school mode last.
	 */
	private List<Policy> policyList = new ArrayList<>();
	/**
	 * User-switch tasks are queued here so the policy work runs off the thread that delivers the
	 * broadcast.
	 */
	private ExecutorService userSwitchWorkThread = EduUtils.newThreadPoolExecutor(1);
	private UserSwitchReceiver userSwitchReceiver = new UserSwitchReceiver();

	public PolicyManager(Context context, EduUserManager szUserManager , OemServiceInterface oemService, EduAdminManager adminManager) {
		this.context = context;
		this.userManager = szUserManager;
		this.oemService = oemService;
		this.adminManager = adminManager;
		restrictionPolicy = new RestrictionPolicy(oemService, adminManager, userManager);
		bluetoothPolicy = new BluetoothManagementPolicy(oemService, adminManager, userManager);
		cameraPolicy = new CameraManagementPolicy(oemService, adminManager, userManager);
		usbPolicy = new USBManagementPolicy(oemService, adminManager, userManager);
		wifiPolicy = new WifiManagementPolicy(oemService, adminManager, userManager);
		networkPolicy = new NetworkConnectionPolicy(oemService, adminManager, userManager);
		forceSchoolModePolicy = new ForceSchoolModePolicy(oemService, adminManager, userManager);

		// A policy left out of this list would be skipped by apply, clear, reset, storeState and
		// user switches.
		policyList.add(restrictionPolicy);
		policyList.add(bluetoothPolicy);
		policyList.add(cameraPolicy);
		policyList.add(usbPolicy);
		policyList.add(wifiPolicy);
		policyList.add(networkPolicy);
		policyList.add(forceSchoolModePolicy);

	}

	// Apply all policies and listen for user switches
	@Override
	public void startService() {
		// Policies are applied before the receiver is registered, so no user-switch task can be
		// queued before this first apply has finished.
		apply();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
		intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
		// The receiver below acts only on the foreground and background actions; a user-present
		// broadcast arrives but changes nothing.
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);

		context.registerReceiver(userSwitchReceiver, intentFilter);

		WifiLocationService.getInstance(context).startService();
		SchoolCalendarService.getInstance(context).startService();

	}

	@Override
	public void stopService() {
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered, so this expects startService to have run first.
		context.unregisterReceiver(userSwitchReceiver);
		WifiLocationService.getInstance(context).stopService();
		SchoolCalendarService.getInstance(context).stopService();
		for (Policy policy : policyList) {
			policy.storeState();
		}
		
		oemService.allowMultiUser(false);
	}

	public void apply() {
		for (Policy policy : policyList) {
			policy.apply();
		}

	}

	public void clear() {
		for (Policy policy : policyList) {
			policy.clear();
		}
	}

	public void reset() {
		for (Policy policy : policyList) {
			policy.reset();
		}
	}

	/**
	 * Always sends force-school-mode its events first. The five hardware and network policies are
	 * then either all reset or all updated from the default mode's restrictions, and the
	 * restriction policy is not touched. Returns false only for null input.
	 */
	public boolean updatePolicy(PersonaPolicy policies) {
		Log.d(TAG, "updatePolicy");
		if (policies == null) {
			Log.d(TAG, "Empty policy data received. ");
			return false;
		}

		// With auto-switch off the policy gets null instead of the event list, even if the persona
		// carries events.
		forceSchoolModePolicy.update(policies.isAutoSwitch() ? policies.getAutoSwitchEvents() : null);

		// A missing modes, default mode or restrictions object counts as empty and resets all five
		// policies rather than updating some of them.
		if (policies.getModes() == null || policies.getModes().getDefaultMode() == null || policies.getModes().getDefaultMode().getRestrictions() == null) {
			Log.d(TAG, "Empty mode received. Reset to default");
			networkPolicy.reset();
			bluetoothPolicy.reset();
			cameraPolicy.reset();
			usbPolicy.reset();
			wifiPolicy.reset();
		} else {
			Modes.Mode.Restrictions restrictions = policies.getModes().getDefaultMode().getRestrictions();
			// The network and Wi-Fi policies both read the same Wi-Fi section of the restrictions.
			networkPolicy.update(restrictions.getWifiPolicy());
			bluetoothPolicy.update(restrictions.getBluetooth());
			cameraPolicy.update(restrictions.getCamera());
			usbPolicy.update(restrictions.getUsb());
			wifiPolicy.update(restrictions.getWifiPolicy());
		}
		return true;
	}

	/**
	 * Updates the policies for one named area. name must be non-null, because switching on a null
	 * enum throws NullPointerException. Only a null policy returns false.
	 */
	public boolean updatePolicy(DevicePolicy policy, PolicyName name) {
		Log.d(TAG, "update device policy");
		if (policy == null) {
			Log.d(TAG, "Empty policy data received. ");
			return false;
		}
		switch (name) {
			case WIFI:
				// For WIFI the object must be a WifiDevicePolicy or the cast throws
				// ClassCastException; it feeds both the network and Wi-Fi policies, as in the
				// persona path.
				networkPolicy.update((WifiDevicePolicy) policy);
				wifiPolicy.update(policy);
				break;
			case USB:
				usbPolicy.update(policy);
				break;
			case CAMERA:
				cameraPolicy.update(policy);
				break;
			case BLUETOOTH:
				bluetoothPolicy.update(policy);
				break;

		}

		return true;
	}

	public boolean updatePolicy(TriggerEvent triggerEvent) {
		Log.d(TAG, "updatePolicy trigger event");
		forceSchoolModePolicy.update(triggerEvent);
		return true;
	}

	public boolean deleteRuleByType(String eventId) {
		Log.d(TAG, "deleteRuleByType");
		forceSchoolModePolicy.delete(eventId);
		return true;
	}

	/**
	 * Resets the policies behind one area, using the same grouping as the updates, so WIFI resets
	 * both Wi-Fi and network. A null type returns false and any non-null type returns true.
	 */
	public boolean deletePolicy(PolicyName type) {
		if (type == null) {
			return false;
		} else {
			Log.d(TAG, "deletePolicy(" + type + ")");
			switch (type) {
				case WIFI:
					wifiPolicy.reset();
					networkPolicy.reset();
					break;
				case USB:
					usbPolicy.reset();
					break;
				case CAMERA:
					cameraPolicy.reset();
					break;
				case BLUETOOTH:
					bluetoothPolicy.reset();
					break;
				default:
					Log.d(TAG, "unknown policy (" + type + ")");
			}

			return true;
		}
	}

	/**
	 * Runs one remote command and returns whether it succeeded; commands whose handler reports no
	 * result count as success, and null returns false.
	 */
	public boolean applyRemoteCommand(RemoteCommand command, String arg) {
		Log.d(TAG, "applyRemoteCommand " + command);
		boolean success;
		if (command == null) {
			return false;
		}
		success = true;
		switch (command) {
			case REMOTE_LOCK:
				success = adminManager.lock(arg);
				break;
			case RESET_PASSWORD:
				success = adminManager.resetPassword(arg);
				// Password-change enforcement runs even when resetPassword reports failure, and
				// success reflects only the reset.
				oemService.enforcePasswordChange();
				break;
			case REMOTE_WIPE:
				adminManager.wipe();
				break;
			case FORCE_SCHOOL_MODE:
				forceSchoolModePolicy.forceSchoolMode(arg);
				break;
			case REVOKE_POLICIES:
				clear();
				break;

			// Clears every policy like REVOKE_POLICIES, then also allows removal of the admin for
			// the named package and notifies the user manager.
			case REVOKE_POLICIES_ALL:
				clear();
				oemService.enableAdminRemoval(true, "com.fenrirel.edu.support");
				userManager.notifyRevokePolicy();
				break;

			case ENABLE_UPGRADE:
				restrictionPolicy.enableUpgrade(true);
				break;

			case DISABLE_UPGRADE:
				restrictionPolicy.enableUpgrade(false);
				break;

			case ENABLE_PLAYSTORE:
				restrictionPolicy.enablePlaystore(true);
				break;
			case DISABLE_PLAYSTORE:
				restrictionPolicy.enablePlaystore(false);
				break;
			case FORCE_SCHOOL_MODE_REVOKE :
				forceSchoolModePolicy.forceSchoolModeRevoke(arg);
				break;
			// Commands with no case here, such as ANALYTICS_PUSH, log an error and return false.
			default:
				Log.e(TAG, "unknown command " + command);
				success = false;
				break;
		}
		return success;
	}

	/**
	 * Only the first argument reaches the restriction policy, and its result is returned
	 * unchanged.
	 */
	public boolean enforcePasswordChange(String arg, String arg2) {
		return restrictionPolicy.enforcePassword(arg);
	}

	public boolean isForceSchoolMode() {
		return forceSchoolModePolicy.isForceSchoolMode();
	}
	
	public boolean isTriggerSchoolMode() {
		return forceSchoolModePolicy.isTriggerSchoolMode();
	}

	class UserSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A background switch queues a task with false and a foreground switch queues one with
			// true; any other action is ignored.
			if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
				userSwitchWorkThread.execute(handleUserSwitchTask(false));
				Log.d(TAG, "User entering background");
			} else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
				userSwitchWorkThread.execute(handleUserSwitchTask(true));
				Log.d(TAG, "User entering foreground");
			}

		}

	}

	/**
	 * Builds a task that tells each policy, in list order, whether the user is entering the
	 * foreground (true) or the background (false).
	 */
	private Runnable handleUserSwitchTask(final boolean foreground) {
		return new Runnable() {
			public void run() {
				for (Policy policy : policyList) {
					policy.handleUserProfileSwitch(foreground);
				}
			}
		};
	}
}
