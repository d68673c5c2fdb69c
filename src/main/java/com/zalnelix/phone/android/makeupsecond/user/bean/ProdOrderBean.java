/*
 * Serializable record of a product exchange order: ids, product value and picture, coins spent,
 * quantity, status code with its name, and order time.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * 商品兑换成功Bean
 *
 */
public class ProdOrderBean implements Serializable {
    public String order_id;
    public String uid;
    public String prod_id;
    public String prod_value;
    public String spend_coin;
    public String exchange_num;
    /**
     * A numeric code kept as text, so compare it as a String, e.g. "2"; order_status_name carries
     * the matching display text.
     */
    public String order_status;// 1扫码，2发货，3确认收货
    public String order_time;
    public String order_prod_name;
    public String order_prod_pic;
    public String order_status_name;


}
