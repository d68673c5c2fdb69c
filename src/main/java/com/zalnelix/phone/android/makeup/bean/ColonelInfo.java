package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

/**
 * Every field is a String, including price, grade and count, so callers parse the numbers
 * themselves.
 */
@SuppressWarnings("serial")
public class ColonelInfo implements Serializable {
	/**
	 * The fixed value 1L keeps stored copies loadable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String comment;
	public String content;
	public String title;
	public String buytime;
	public String type;
	public String type1;
	public String isNew;
	public String cosmetics_name;//商品名称
	public String user;//用户
	public String usergrade;//用户等级
	//商品简介
	public String cosmetics_imgurl;//图片路径
	public String cosmetics_brand;//品牌
	public String cosmetics_type;//商品类型1
	public String cosmetics_type1;//商品类型2
	public String cosmetics_price;//商品报价
	public String cosmetics_suitage;//适合年龄
	public String cosmetics_suitskin;//适合肤色
	//使用效果
	public String skin;//肌肤
	public String age;//使用年龄
	//使用经验
	public String cosmetics_grade;//评分
	public String cosmetics_count;//使用次数
	public String cosmetics_intro;//商品介绍及使用心得
	public String mix;
	public String img;
}
