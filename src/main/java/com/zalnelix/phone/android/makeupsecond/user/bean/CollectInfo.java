/*
 * Serializable record of one saved article: its id, its title and the time it was saved, all as
 * Strings.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * @类描述：用户的收藏信息。
 */
public class CollectInfo implements Serializable {
    public String article_id;   // 文章id
    public String article_title;    // 文章标题
    public String collect_time; // 收藏时间
}
