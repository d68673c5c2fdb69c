/*
 * Serializable user state that starts logged out, with login false and uname, order_id and
 * goods_id explicitly null.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pid;
	public String uname = null;
	public String uid;
	public boolean login = false;
	public String order_id=null;//订单号
	public String goods_id=null;
}
