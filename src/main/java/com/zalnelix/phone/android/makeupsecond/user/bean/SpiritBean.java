/*
 * Serializable description of one color type: logo file name, color name, hex color, sequence
 * value and descriptive texts.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class SpiritBean implements Serializable {

    public String color_logo;// red.png
    public String color_name;// 红
    /**
     * Hex text with a leading "#", to be parsed before it can be used as a color.
     */
    public String color_hex;// #F5243B
    public String color_seq;
    public String color_angel;// 活泼开朗、独创风格、积极进取、健康阳光、敢爱敢恨、热情奔放
    public String color_nature;
}
