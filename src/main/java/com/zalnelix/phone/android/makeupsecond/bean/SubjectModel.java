/*
 * A homepage block of type homepage_type carrying the subject entries in subject_list.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectModel implements Serializable {

    public String homepage_type;
    public ArrayList<SubjectBean> subject_list;

}
