/*
 * Holds one entry of a city list and builds a fixed sample list of them. getCityList creates each
 * entry with the three-argument constructor, so every entry it returns has cityId set to "" and
 * null cityQuanPin and cityFirstLetter. It puts two hot entries first, with cityJianPin "#", and
 * then the normal entries in cityJianPin order.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.util.ArrayList;

/**
 * @类描述：城市bean
 */
public class City {
    /**
     * Label for the hot group; the next constant is the same text with a line break after the
     * second character, for a narrow view.
     */
    public static final String STRING_CITY_HOT = "热门城市";
    public static final String STRING_CITY_HOT_WITH_NEWLINE = "热门\n城市";
    /**
     * Allowed values of cityType; getCityList passes the literals 0 and 1 instead of these
     * constants.
     */
    public static final int TYPE_CITY_HOT = 0;
    public static final int TYPE_CITY_NORMAL = 1;
    /**
     * Set to "" by the three-argument constructor, so that path never leaves it null.
     */
    private String cityId; // 城市id，默认“”
    private String cityName; // 城市名字
    private String cityJianPin; // 城市简拼
    /**
     * The three-argument constructor leaves this field and cityFirstLetter null.
     */
    private String cityQuanPin; // 城市全拼
    private String cityFirstLetter; // 城市简拼的首字母
    private int cityType; // 城市类型，0是热门城市，1是正常城市
    
    /**
     * Package-private; it leaves every String null and cityType at 0, which equals TYPE_CITY_HOT.
     */
    City() {
        
    }
    
    /**
     * 构造函数
     * @param cityid 城市id
     * @param ciryname 城市名称
     * @param cityjianpin 城市简拼
     * @param cityquanpin 城市全拼
     * @param cityfirstletter 城市首字母
     * @param citytype 城市类型
     */
    public City(String cityid, String ciryname, String cityjianpin, String cityquanpin, String cityfirstletter, int citytype) {
        this.cityId = cityid;
        this.cityName = ciryname;
        this.cityJianPin = cityjianpin;
        this.cityQuanPin = cityquanpin;
        this.cityFirstLetter = cityfirstletter;
        this.cityType = citytype;
    }
    
    /**
     * 城市的简化构造函数
     * @param ciryname 城市名称
     * @param cityjianpin 城市简拼
     * @param citytype 城市类型
     */
    public City(String ciryname, String cityjianpin, int citytype) {
        // Every entry from getCityList goes through here, so getCityQuanPin and getCityFirstLetter
        // return null for all of them.
        this.cityId = "";
        this.cityName = ciryname;
        this.cityJianPin = cityjianpin;
        this.cityType = citytype;
    }
    
    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityJianPin() {
        return cityJianPin;
    }

    public String getCityQuanPin() {
        return cityQuanPin;
    }

    public String getCityFirstLetter() {
        return cityFirstLetter;
    }

    public int getCityType() {
        return cityType;
    }

    /**
     * 获取城市列表
     * @return 城市列表
     */
    public static ArrayList<City> getCityList() {
        // A new list is built on each call, so a caller can change it without affecting later
        // calls.
        ArrayList<City> cityList = new ArrayList<City>();
        
        // A hot entry; the same name comes back at 99 as a normal entry with "BJ", so names are
        // not unique keys.
        City mCity = new City("北京","#", 0);
        cityList.add(mCity);
        
        mCity = new City("上海","#", 0);
        cityList.add(mCity);
        
        mCity = new City("安顺","AS", 1);
        cityList.add(mCity);
        
        mCity = new City("安徽","AH", 1);
        cityList.add(mCity);
        
        mCity = new City("北京","BJ", 1);
        cityList.add(mCity);
        
        mCity = new City("包头","BT", 1);
        cityList.add(mCity);
        
        mCity = new City("滨州","BZ", 1);
        cityList.add(mCity);
        
        mCity = new City("长春","CC", 1);
        cityList.add(mCity);
        
        mCity = new City("常德","CD", 1);
        cityList.add(mCity);
        
        mCity = new City("从化","CH", 1);
        cityList.add(mCity);
        
        mCity = new City("重庆","CQ", 1);
        cityList.add(mCity);
        
        mCity = new City("常熟","CS", 1);
        cityList.add(mCity);
        
        // Two entries share "CZ", so cityJianPin is not unique either.
        mCity = new City("常州","CZ", 1);
        cityList.add(mCity);
        
        mCity = new City("郴州","CZ", 1);
        cityList.add(mCity);
        
        mCity = new City("丹东","DD", 1);
        cityList.add(mCity);
        
        mCity = new City("大连","DL", 1);
        cityList.add(mCity);
        
        mCity = new City("大庆","DQ", 1);
        cityList.add(mCity);
        
        mCity = new City("德州","DZ", 1);
        cityList.add(mCity);
        
        // Eighteen entries in all: 2 hot and 16 normal.
        return cityList;
    }
    
    
}
