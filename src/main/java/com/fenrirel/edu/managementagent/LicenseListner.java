/*
 * Callback for a license decision; true makes EduUserManager start EduService.
 */
package com.fenrirel.edu.managementagent;

public interface LicenseListner {
	public void accepted(boolean status);
}
