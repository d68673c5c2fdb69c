/*
 * Serializable record of six String fields, all null until assigned.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Festival implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String content;
	public String type;
	public String type1;
	public String mix;
}
