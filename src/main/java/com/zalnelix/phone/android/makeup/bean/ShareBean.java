/*
 * Serializable record of eight String fields, all null until assigned, with serialVersionUID fixed
 * at 1.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ShareBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String stitle;
	public String content;
	public String type;
	public String type1;
	public String type2;
	public String mix;
}
