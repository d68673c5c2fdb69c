/*
 * Serializable String fields plus a BookSection array that stays null until assigned. No
 * serialVersionUID is declared.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BookInfos implements Serializable {
	public String id;
	public String name;
	public String author;
	public String mix;
	public String sid;
	public String pid;
	public String content;
	public BookSection[] sectionList;
}
