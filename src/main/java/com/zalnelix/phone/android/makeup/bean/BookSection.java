/*
 * Serializable id and name pair that BookInfos holds in its sectionList array.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BookSection implements Serializable {
	public String id;
	public String name;
}
