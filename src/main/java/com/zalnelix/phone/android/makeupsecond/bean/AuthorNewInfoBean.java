/*
 * An author profile from the newer interface. Every field is a public string named after its key,
 * so Gson needs no annotations. user_title holds a list of ArticalCateBean category records.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新接口的作者信息bean
 */
public class AuthorNewInfoBean implements Serializable {
	private static final long serialVersionUID = 8752249699984557225L;
    public String id;
    public String username;
    public String nickname;
    public String avatar;
    public String city;
    public String signature;
    public String local_city;
    public String color_name;
    public String elf_color_seq;
    public String elf_grade_name;
    public String local_city_name;
    public String follow_flag;
    public String imie;
    public String tag_id;
    public String tag_name;
    public String valid;
    /**
     * The whole object stays Serializable only as long as every item in this list is, which
     * ArticalCateBean satisfies.
     */
    public ArrayList<ArticalCateBean> user_title;

}
