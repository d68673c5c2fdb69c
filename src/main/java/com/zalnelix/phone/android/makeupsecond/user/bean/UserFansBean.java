/*
 * Serializable record of one follower or followed user: id, nickname, avatar and follow flag.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * 粉丝、关注信息.
 *
 */
public class UserFansBean implements Serializable {
    /**
     * A fixed id means the runtime does not compute one from the class shape, so compatible field
     * changes still read older streams.
     */
    private static final long serialVersionUID = 1L;
    public String id;// 用户id
    public String nickname;// 昵称
    public String avatar;// 头像
    public String follow_flag;// 是否是关注的人
}
