/*
 * Holds one package: a name, an id and a list of ContentInfo items, each item carrying a count, a
 * name, a price and a remark as strings.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;
import java.util.List;

public class DiscountDetailGrupnPackageBean implements Serializable{
	/**
	 * 套餐名称
	 */
	private String package_name;
	/**
	 * 套餐id
	 */
	private String package_id;
	/**
	 * 套餐数组
	 */
	private List<ContentInfo> content_info;
	public String getPackage_name() {
		return package_name;
	}
	public String getPackage_id() {
		return package_id;
	}
	/**
	 * Returns the list itself, so adding to it or removing from it changes this bean; the result
	 * is null if the list was never set.
	 */
	public List<ContentInfo> getContent_info() {
		return content_info;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}
	public void setContent_info(List<ContentInfo> content_info) {
		this.content_info = content_info;
	}
	
	/**
	 * 套餐内容
	 */
	public static class ContentInfo{
		/**
		 * The fields are public and also have getters and setters, so code may read or write
		 * either way and both reach the same value.
		 */
		public String content_num;
		public String content_name;//项目名称
		public String content_price;//原价
		public String remark;
		public String getContent_num() {
			return content_num;
		}
		public String getContent_name() {
			return content_name;
		}
		/**
		 * The price stays text; a total across the list needs each entry parsed.
		 */
		public String getContent_price() {
			return content_price;
		}
		public String getRemark() {
			return remark;
		}
		public void setContent_num(String content_num) {
			this.content_num = content_num;
		}
		public void setContent_name(String content_name) {
			this.content_name = content_name;
		}
		public void setContent_price(String content_price) {
			this.content_price = content_price;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		
		
	}
	
	
	
}
