/*
 * Serializable record of one user's membership in a group, with is_admin, created, modified and
 * uri strings.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {
    public String group_id;
    public String user_id;
    public String created;
    public String modified;
    public String is_admin;
    public String uri;

}
