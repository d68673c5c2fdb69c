/*
 * A homepage block of type homepage_type that holds the list of recommended-teacher categories.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendTeacherModel implements Serializable {
    public String homepage_type;
    public ArrayList<RecommendTeacherBean> user_recommend_list;
}
