/*
 * Message in a conversation between two users, with sender and receiver ids, time, title, link,
 * flag, content, image, new and show flags, and a sender avatar link. It can be built whole from
 * the ten-argument constructor or with only the avatar from the one-argument constructor, and
 * every field is public as well as having a getter and setter. It is not Serializable, and
 * toString prints every field except hearturl.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

public class MailUserMessage{
    /*收件人id*/
    public String to_uid;
    /*发送消息的时间*/
    public String times;
    /*聊天的title*/
    public String titles;
    /*聊天的url*/
    public String url;
    /*聊天的flag*/
    public String flag;
    /*聊天的content*/
    public String content;
    /*聊天的img*/
    public String img;
    /*1代表新消息，其余代表不是新消息*/
    public String isnew;
    /*消息是否显示*/
    public String show_flag;
    /*发件人id*/
    public String from_uid;
    /*发件人头像*/
    public String hearturl;
    
    /**
     * Sets every field except hearturl, which stays null until setHearturl is called.
     */
    public MailUserMessage(String to_uid, String times, String titles,
            String url, String flag, String content, String img, String isnew,
            String show_flag, String from_uid) {
        super();
        this.to_uid = to_uid;
        this.times = times;
        this.titles = titles;
        this.url = url;
        this.flag = flag;
        this.content = content;
        this.img = img;
        this.isnew = isnew;
        this.show_flag = show_flag;
        this.from_uid = from_uid;
    }
    /**
     * Sets only hearturl; all other fields stay null, so callers must fill them in before reading
     * them.
     */
    public MailUserMessage(String hearturl) {
        super();
        this.hearturl = hearturl;
    }
    public String getTo_uid() {
        return to_uid;
    }
    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
    public String getTimes() {
        return times;
    }
    public void setTimes(String times) {
        this.times = times;
    }
    public String getTitles() {
        return titles;
    }
    public void setTitles(String titles) {
        this.titles = titles;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getFlag() {
        return flag;
    }
    public void setFlag(String flag) {
        this.flag = flag;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getIsnew() {
        return isnew;
    }
    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }
    public String getShow_flag() {
        return show_flag;
    }
    public void setShow_flag(String show_flag) {
        this.show_flag = show_flag;
    }
    public String getFrom_uid() {
        return from_uid;
    }
    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getHearturl() {
        return hearturl;
    }
    public void setHearturl(String hearturl) {
        this.hearturl = hearturl;
    }
    
    /**
     * Leaves out hearturl; null fields print as the text "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "MailUserMessage [to_uid=" + to_uid + ", times=" + times
                + ", titles=" + titles + ", url=" + url + ", flag=" + flag
                + ", content=" + content + ", img=" + img + ", isnew=" + isnew
                + ", show_flag=" + show_flag + ", from_uid=" + from_uid + "]";
    }
}
