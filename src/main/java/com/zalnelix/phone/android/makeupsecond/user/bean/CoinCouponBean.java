/*
 * Serializable holder for one product or coupon offered for exchange, carrying daily exchange
 * counts, coupon value and validity times, and status codes. Each field is public and also has a
 * getter and a setter, so both routes read and write the same storage. All values are Strings,
 * including counts and times, so callers must parse them before comparing or doing arithmetic.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure; adding or
 * removing members makes streams written before the change unreadable.
 */
public class CoinCouponBean implements Serializable {
    public String prod_id;//商品id
    public String prod_name;//商品名
    public String prod_pic;//商品图片
    /**
     * Numeric text; to tell whether the daily limit is reached, parse both this and exchange_max,
     * e.g. "3" and "3" means no exchanges are left today.
     */
    public String exchange_num;//单日兑换次数
    public String exchange_max;//单日兑换上限
    public String exchange_sort;
    public String already_order_num;
    
    public String coupons_pic_value;
    /**
     * The start and end times are kept as raw text; this class fixes no format for them.
     */
    public String coupons_start_time;
    public String coupons_end_time;
    public String exchange_value;
    /**
     * Uses 1 and 2, while CoinProduct.ex_flag uses 1 and 0, so the two flags cannot be tested the
     * same way.
     */
    public String ex_flag;//1可兑换，2不可兑换
    public String status;//活动状态1，可领取，2，已领完，3，不在活动时间，4，不在限领时间   5 单日兑换次数用光
    
    
    
   
    /**
     * The accessors add no checks or conversion; a setter stores whatever it is given, including
     * null.
     */
    public String getExchange_sort() {
        return exchange_sort;
    }
    public void setExchange_sort(String exchange_sort) {
        this.exchange_sort = exchange_sort;
    }
    public String getExchange_max() {
        return exchange_max;
    }
    public void setExchange_max(String exchange_max) {
        this.exchange_max = exchange_max;
    }
    public String getCoupons_pic_value() {
        return coupons_pic_value;
    }
    public void setCoupons_pic_value(String coupons_pic_value) {
        this.coupons_pic_value = coupons_pic_value;
    }
    public String getCoupons_start_time() {
        return coupons_start_time;
    }
    public void setCoupons_start_time(String coupons_start_time) {
        this.coupons_start_time = coupons_start_time;
    }
    public String getCoupons_end_time() {
        return coupons_end_time;
    }
    public void setCoupons_end_time(String coupons_end_time) {
        this.coupons_end_time = coupons_end_time;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getAlready_order_num() {
        return already_order_num;
    }
    public void setAlready_order_num(String already_order_num) {
        this.already_order_num = already_order_num;
    }
    public String getProd_id() {
        return prod_id;
    }
    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }
    public String getProd_name() {
        return prod_name;
    }
    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }
    public String getProd_pic() {
        return prod_pic;
    }
    public void setProd_pic(String prod_pic) {
        this.prod_pic = prod_pic;
    }
    public String getExchange_value() {
        return exchange_value;
    }
    public void setExchange_value(String exchange_value) {
        this.exchange_value = exchange_value;
    }
    public String getExchange_num() {
        return exchange_num;
    }
    public void setExchange_num(String exchange_num) {
        this.exchange_num = exchange_num;
    }
    public String getEx_flag() {
        return ex_flag;
    }
    public void setEx_flag(String ex_flag) {
        this.ex_flag = ex_flag;
    }
}
