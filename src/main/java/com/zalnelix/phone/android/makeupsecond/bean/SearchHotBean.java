/*
 * A hot search keyword and its num, both kept as strings.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class SearchHotBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String keyword;
    public String num;
}
