/*
 * Message list entry with id, owner, title, content, time, link and type flag. Unlike most beans
 * here it is not Serializable.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

public class MailBean {
    public String id;
    public String uid;
    public String title;
    public String content;
    public String times;
    public String url;
    public String flag;//0为咨询、提问消息 1为效果分析
    /**
     * View selection state only, starting as false on each new instance.
     */
    public boolean isSelect = false;//选中
}
