/*
 * Serializable set of pictures for one article on a given date: a full picture plus left and right
 * half pictures, each as a String.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * 包含用户信息中指定日期的单个图片的信息.
 *
 */
public class UserPicBean implements Serializable {

    /**
     * An explicit id keeps older serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    public String article_id;// 文章id
    public String img_full;// 全身图
    public String img_half_left;// 左半边脸
    public String img_half_right;// 右半边脸
}
