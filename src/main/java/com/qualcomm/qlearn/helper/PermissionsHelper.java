/*
 * Stores instructor permissions and tenant data in EPUserDefaults and answers access checks from
 * them. Permissions are saved as Gson JSON and parsed again on every check, so checks follow the
 * latest setPermissions call. School-zone management needs both the tenant's school-zone feature
 * and a listed section.
 */
package com.qualcomm.qlearn.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualcomm.qlearn.contracts.Permissions;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.util.List;

public class PermissionsHelper {

	GsonBuilder gsonBuilder = new GsonBuilder();
	Gson gson = gsonBuilder.create();
	
	/**
	 * Checks whether user is authorized to view section analytics 
	 * @return boolean authorized
	 */
	public boolean canAccessSectionAnalytics(int sectionId) {
		// A null section list denies every section.
		List<Integer> permissionsAnalytics = getPermissions().viewAnalyticsSectionIds;
		if (permissionsAnalytics != null) {
			return permissionsAnalytics.contains(sectionId);
		}
		return false;
	}
	
	/**
	 * Set the instructor permissions
	 */
	public void setPermissions (Permissions permissions) {
		EPUserDefaults.setString("permissions", gson.toJson(permissions));
	}
	
	/**
	 * Get the instructor permissions
	 */
	public  Permissions getPermissions () {
		String permissions = EPUserDefaults.getString("permissions");
		
		// "permissions" has no factory default, so with nothing stored getString returns null and
		// an empty Permissions object is returned.
		if (permissions != null && permissions.length() > 0) {
			return gson.fromJson(permissions, Permissions.class);
		} 
			return new Permissions();
	}

	/**
	 * Set the EP tenant information
	 */
	public void setTenant(EPTenant tenant) {
		// Saved as the tenant's toString() text, which getEPTenant reads back through
		// Utilities.parseJson.
		EPUserDefaults.setString("tenant", tenant.toString());
	}
	
	/**
	 * Get the EP tenant information
	 */
	public EPTenant getEPTenant() {
		String tenant = EPUserDefaults.getString("tenant");
		return Utilities.parseJson(tenant, EPTenant.class);
	}
	
	public boolean canManageSchoolZone(int sectionId) {
		boolean result = false;
		if(isSchoolZoneTenant()) {
			List<Integer> identifiers = getPermissions().manageSchoolzone;
			if ((identifiers != null) && (identifiers.contains(sectionId))) {
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean canManageSchoolZone() {
		boolean result = false;
		if(isSchoolZoneTenant()) {
			 List<Integer> sectionIds = getPermissions().manageSchoolzone;
			// True when at least one section may be managed, whichever it is.
			if (sectionIds != null && !sectionIds.isEmpty()) {
				result = true;
			}
		}

		return result;
	}
	
	public boolean isSchoolZoneTenant() {
		EPTenant tenant = getEPTenant();
		return tenant != null && tenant.isSchoolzoneFeature();
	}
	
}
