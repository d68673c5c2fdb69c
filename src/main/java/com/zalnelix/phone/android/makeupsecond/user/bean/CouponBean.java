/*
 * Serializable record of a coupon: identity, picture, usage text, validity times, counts, cost and
 * status. All are public Strings with no accessors or checks.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {
    public String coupons_id;
    public String coupons_name;
    public String coupons_end_time;
    public String coupons_pic_value;
    public String coupons_pic;
    public String coupons_start_time;
    public String coupons_usage;
    public String exchange_sort;
    /**
     * In this class the max and num fields are labeled remaining quantity and stock, not the daily
     * limits the same names mean in CoinCouponBean.
     */
    public String exchange_max;// 剩余数量
    public String exchange_num;// 库存
    public String already_order_num;// 已领取数量
    public String exchange_flag;
    public String exchange_value;// 消耗精灵币
    public String status;

}
