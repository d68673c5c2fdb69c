/*
 * One subject entry: an activity name, the post it refers to, and its full image.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class SubjectBean implements Serializable {

    public String activity_name;
    public String article_id;
    public String img_full;
}
