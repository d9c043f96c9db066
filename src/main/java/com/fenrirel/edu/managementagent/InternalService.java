/*
 * A start and stop hook pair; EduUserManager implements both as no-ops.
 */
package com.fenrirel.edu.managementagent;

public interface InternalService {
	public void startService();
	public void stopService();
}
