/*
 * Serializable holder for one product that can be exchanged: id, name, picture, exchange text, and
 * daily exchange count and limit. Its fields are public and also have plain getters and setters
 * over the same storage. Counts are Strings, so callers must parse them.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field set changes the computed one and breaks
 * reading older serialized instances.
 */
public class CoinProduct implements Serializable {
    public String prod_id;// 商品id
    public String prod_name;// 商品名
    public String prod_pic;// 商品图片
    public String exchange_value; // 兑换文字
    public String exchange_num;// 单日兑换次数
    public String exchange_max;// 单日兑换上限
    public String exchange_sort;
    public String already_order_num;
    /**
     * 0 means "cannot exchange" here, whereas CoinCouponBean uses 2 for that state.
     */
    public String ex_flag;// 1可兑换，0不可兑换

   

    /**
     * Getters and setters pass values through unchanged, null included.
     */
    public String getExchange_max() {
        return exchange_max;
    }

    public void setExchange_max(String exchange_max) {
        this.exchange_max = exchange_max;
    }

    public String getExchange_sort() {
        return exchange_sort;
    }

    public void setExchange_sort(String exchange_sort) {
        this.exchange_sort = exchange_sort;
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
