/*
 * Serializable profile of one user: identity, contact, personal details, preferences, score, grade
 * and coin values, color traits and follow flag. All are public Strings, with numbers and codes
 * kept as text.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * 包含用户个人信息相关bean.
 *
 */
public class UserInfoBean implements Serializable {
    public String id;
    public String username;
    public String nickname;
    public String signature;// 签名
    public String avatar;// 头像
    /**
     * A code kept as text; see the existing note for its values.
     */
    public String gender;// 性别 null1男 2女
    public String count_follower;// 关注数
    public String count_following;// 粉丝数
    public String elf_score_max;
    public String elf_score;
    public String elf_coin;
    public String mobile;
    public String mobile_ver;
    public String truename;
    public String birthday;
    public String province;
    public String city;
    public String address;
    public String skin;// 肤质
    public String hair;// 发质
    /**
     * Several values in one String separated by commas, so callers split it to get each one;
     * makeup below follows the same rule.
     */
    public String tag_name;// 兴趣标签 多个用逗号分割
    public String makeup;// 化妆风格 多个用逗号分割 (原)
    public String elf_color_seq;// 精灵性格
    public String elf_grade;// 分数等级id
    public String elf_grade_name;// 等级名字
    public String elf_like;// 分数等级id
    public String count_img;
    public String color_hex;
    public String local_city_name; // 本地城市名
    public String color_name;
    public String color_logo;
    public String percentage;
    /**
     * Used when showing another user's profile.
     */
    public String follow_flag;// 是否是关注的人--用于查看好友信息
}
