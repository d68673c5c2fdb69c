/*
 * One popularize entry with its titles, its image, and a related_type and related_url for what it
 * links to.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class TuiGuangBean implements Serializable {

    public String popularize_title;
    public String title;
    public String related_img;
    public String related_type;
    public String related_url;
}
