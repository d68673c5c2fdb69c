/*
 * One recommended-teacher category, pairing cate_id and cate_name with the users in uid_arr.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendTeacherBean implements Serializable {
    public String cate_id;
    public String cate_name;

    public ArrayList<UserArrBean> uid_arr;


}
