/*
 * Serializable record of another user with the same fields as DaRenBean, plus a like level value.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class SameColorFriendBean implements Serializable {
    public String id;
    public String nickname;
    public String avatar;// 头像
    public String follow_flag;// 是否是关注的人
    public String elf_like;// 彩妆精灵魅力等级

}
