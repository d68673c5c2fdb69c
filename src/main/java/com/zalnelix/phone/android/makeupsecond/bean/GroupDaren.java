package com.zalnelix.phone.android.makeupsecond.bean;

public class GroupDaren {

    public String group_id;           //分组id
    public String group_name;          //分组名称
    /**
     * These flags are the strings "0" or "1", so compare them as strings.
     */
    public String default_flag;        //默认标识 0 非默认 1默认
    public String group_logo;           //分组图标
    public String default_follow_flag; //默认关注标识 0未关注默认 1已关注默认
    public String new_flag;           //new标识 1 new
}
