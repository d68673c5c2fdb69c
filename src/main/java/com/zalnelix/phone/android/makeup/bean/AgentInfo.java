/*
 * Serializable record for one agent entry. Every field is a public String. fav starts as "-2" and
 * the others start null, so readers must handle unset values.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AgentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String ticket_name;
	public String ticket_time;
	public String ticket_phone;
	public String ticket_address;
	public String ticket_remark;
	public String ticket_province;
	public String ticket_city;	
	public String ticket_village;
	public String coords;
	public String fav="-2";
	public String bbdtek_distance ;
}
