/*
 * Holds one slide record as five string fields, each set and read through a plain setter and
 * getter with no checks, so every field stays null until its setter runs.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class AutoImageBean implements Serializable{
	/**
	 * 幻灯片ID
	 */
	private String slide_id;
	/**
	 * 幻灯片名称
	 */
	private String slide_name;
	/**
	 * 幻灯片图片地址
	 */
	private String slide_pic; 
	/**
	 * 幻灯片跳转链接
	 */
	private String slide_url;
	
	/**
	 * Kept as a raw string; nothing in this class reads it or relates it to slide_url.
	 */
	private String jump_type;
	
	public void setSlide_id(String slide_id) {
		this.slide_id = slide_id;
	}
	public void setSlide_name(String slide_name) {
		this.slide_name = slide_name;
	}
	public void setSlide_pic(String slide_pic) {
		this.slide_pic = slide_pic;
	}
	public void setSlide_url(String slide_url) {
		this.slide_url = slide_url;
	}
	public void setJump_type(String jump_type) {
		this.jump_type = jump_type;
	}
	public String getSlide_id() {
		return slide_id;
	}
	public String getSlide_name() {
		return slide_name;
	}
	public String getSlide_pic() {
		return slide_pic;
	}
	public String getSlide_url() {
		return slide_url;
	}
	public String getJump_type() {
		return jump_type;
	}
	
	
	
}
