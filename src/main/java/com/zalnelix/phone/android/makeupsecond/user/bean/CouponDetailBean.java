/*
 * Serializable record of one coupon a user already holds: its serial number, name, picture, value,
 * validity times, usage text, used flag and status, all as public Strings.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class CouponDetailBean implements Serializable {
    public String used_flag;
    public String coupons_end_time;
    public String coupons_start_time;
    public String coupons_pic_value;
    public String coupons_sn;
    public String status;
    public String order_coupons_pic;
    public String order_coupons_name;
    public String coupons_usage;

}
