/*
 * Winner record with user name, nickname and mobile number; it is not Serializable.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

public class WinBean  {
    public String username;//中奖用户名
    public String nickname;//中奖用户昵称
    public String mobile;//中奖用手机号
   

}
