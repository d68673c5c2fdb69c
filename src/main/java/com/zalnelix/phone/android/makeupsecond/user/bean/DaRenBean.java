/*
 * Serializable record of a listed user: id, nickname, avatar and follow flag. UserFansBean has the
 * same fields.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class DaRenBean implements Serializable {
    public String id;
    public String nickname;
    public String avatar;// 头像
    public String follow_flag;// 是否是关注的人
}
