package com.zalnelix.phone.android.makeupsecond.bean;

/**
 * 达人列表信息bean
 */
public class DarenDetail {
    /**
     * Unlike most beans here, this is not Serializable, so it can't go in a Serializable extra.
     */
    public String id;                 //ID
    public String nickname;           //用户昵称
    public String avatar;             //用户头像
    public String follow_flag;        //用户标识关注 0未关注 1已关注
    public String new_flag;           //新关注标识 1最新关注
    public String signature;          //个人签名

}
