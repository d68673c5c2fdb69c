// Stand-in for the old Umeng SNS service: only the share targets the callers name.
package com.umeng.api.sns;

public class UMSnsService {

	public enum SHARE_TO {
		RENR
	}
}
