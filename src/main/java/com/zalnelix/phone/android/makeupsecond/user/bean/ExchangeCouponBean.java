/*
 * Serializable result of exchanging coins for a coupon: the issued coupon's serial ids, name,
 * picture, value, validity and order times, used flag, status and the coins spent, all as Strings.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

// 优惠券兑换返回的bean
public class ExchangeCouponBean implements Serializable {
    public String sn_id;
    public String order_coupons_name;
    public String coupons_start_time;
    public String order_time;
    public String coupons_pic_value;
    public String coupons_sn;
    public String used_flag;
    public String coupons_end_time;
    public String status;
    public String order_coupons_pic;
    /**
     * Coins spent, as text; parse it before doing any arithmetic.
     */
    public String spend_coin;

}
