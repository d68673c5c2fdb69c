/*
 * Serializable record of one like or comment on an article or answer, holding the target ids, the
 * time, a picture, and the acting user's details.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean;

import java.io.Serializable;

public class FaverBean implements Serializable {
    public String article_id;
    public String answer_id;
    public String uid;//被赞（评论）id
    public String answer_content;
    public String add_time;
    public String target_type;
    public String img_full;
    public String target_id;
    /**
     * A nested object; serializing a FaverBean works only if AuthorInfoBean is itself
     * Serializable, unless this field is null.
     */
    public AuthorInfoBean user_info;// 点赞的人

}
