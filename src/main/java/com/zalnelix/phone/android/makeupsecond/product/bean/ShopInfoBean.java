/*
 * Holds one shop's details as nine string fields, each with a plain getter and setter and no
 * checks. Every value, including the id and branch id, stays a String, so numbers in the data are
 * kept as text. Unset fields stay null. Because the class is Serializable, a ShopInfoBean can be
 * written out as a whole. The field names keep their underscore form, which lets a mapper that
 * goes by field name match keys such as shop_id without extra setup.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

/**
 * 商家信息实体类
 */
public class ShopInfoBean implements Serializable{

    /**
     * Fields like shop_id and branch_id are kept as text, and any conversion to numbers is left to
     * the caller.
     */
    private String shop_id;
    private String branch_id;
    private String shop_name;
    private String phone;
    private String shop_intro;
    /**
     * Stored as a string, so any currency or number format is whatever the source supplied.
     */
    private String consumption;
    /**
     * main_pic and shop_pic are separate fields that are never checked against each other.
     */
    private String main_pic;
    private String shop_pic;
    private String shop_address;


    public String getShop_id() {
        return shop_id;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getShop_intro() {
        return shop_intro;
    }

    public String getConsumption() {
        return consumption;
    }

    public String getMain_pic() {
        return main_pic;
    }

    public String getShop_pic() {
        return shop_pic;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setShop_intro(String shop_intro) {
        this.shop_intro = shop_intro;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public void setMain_pic(String main_pic) {
        this.main_pic = main_pic;
    }

    public void setShop_pic(String shop_pic) {
        this.shop_pic = shop_pic;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }
}
