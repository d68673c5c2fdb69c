/*
 * Serializable holder for a single string field, is_favor, used by AnswerListBean.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class UserFlagBean implements Serializable {
	public String is_favor;
}
