/*
 * Serializable record of one item of the user's own content: its id, module, title, text, image
 * and time, all as public Strings.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * @类描述:我的内容
 */
public class MyContentBean implements Serializable {
    public String aid;
    public String module;
    public String title;
    public String content;
    public String img;
    public String times;
}
