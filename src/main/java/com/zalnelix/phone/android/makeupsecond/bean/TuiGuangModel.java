/*
 * A homepage block of type homepage_type carrying the popularize entries.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TuiGuangModel implements Serializable {

    public String homepage_type;
    public ArrayList<TuiGuangBean> popularize_list;
}
