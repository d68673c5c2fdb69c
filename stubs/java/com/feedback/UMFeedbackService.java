// Stand-in for the old Umeng feedback service: reply notifications are never shown.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {

	/**
	 * The body is empty in this stub, unlike Umeng's service, which checks for new developer
	 * replies and notifies the user.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
