/*
 * Pairs a uid with that user's AuthorNewInfoBean profile inside a recommended category.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class UserArrBean implements Serializable {

    public String uid;
    public AuthorNewInfoBean user_info;
}
