// Stand-in for the old Umeng feedback SDK: the notification kinds the callers name.
package com.feedback;

public enum NotificationType {
	/**
	 * Only AlertDialog exists in this stub; the Umeng feedback SDK also offers NotificationBar.
	 */
	AlertDialog
}
