/*
 * Serializable set of four String identifiers, all null until assigned.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BookMark implements Serializable {
	public String id;
	public String pid;
	public String mix;
	public String sid;
}
