/*
 * A post record from a classified list. It mirrors many of ArticalBean's keys, but as plain public
 * strings named after the keys, with no annotations or time formatting. add_time stays the raw
 * string, and author_info uses AuthorNewInfoBean.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class ClassifyBean implements Serializable {
    private static final long serialVersionUID = 833526030310129583L;
    public String article_id;
    public String uid;
    public String article_title;
    public String cate_id;
    public String article_source;
    public String img_half_left;
    public String img_half_right;
    public String img_full;
    /**
     * The counters are strings as sent, so parse them before comparing or adding.
     */
    public String count_favor;
    public String count_share;
    public String count_comment;
    public String count_like;
    public String count_view;
    public String img_full_type;
    public String video_id;
    public String video_flag;
    public String recommend_flag;
    public String fwd_article_id;
    public String fwded_article_id;
    public String fwd_times;
    public String fwd_comment;
    public String fwd_flag;
    public String fwd_uid;
    public String add_time;
    public AuthorNewInfoBean author_info;
}
