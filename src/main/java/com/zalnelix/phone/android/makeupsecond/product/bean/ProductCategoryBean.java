/*
 * Holds one product category as parsed by Gson, whose SerializedName annotations map keys such as
 * cate_id and sub_cates onto these fields; a category can nest child categories of the same type.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductCategoryBean implements Serializable {

	/**
	 * Fixed, so serialized copies stay loadable across compatible class changes.
	 */
	private static final long serialVersionUID = -6240218574154254090L;

	@SerializedName("cate_id")
	private String id;
	@SerializedName("cate_name")
	private String name;
	@SerializedName("cate_icon")
	private String cateIcon;
	/**
	 * Read as an int, so the key must hold a number that Gson can convert; otherwise parsing
	 * fails.
	 */
	@SerializedName("cate_sort")
	private int sort;
	@SerializedName("parent_cate_id")
	private String parentCateId;
	/**
	 * An array of child categories; it is null when the key is absent.
	 */
	@SerializedName("sub_cates")
	private ProductCategoryBean[] subCategoryies;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCateIcon() {
		return cateIcon;
	}

	public void setCateIcon(String cateIcon) {
		this.cateIcon = cateIcon;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getParentCateId() {
		return parentCateId;
	}

	public void setParentCateId(String parentCateId) {
		this.parentCateId = parentCateId;
	}

	public ProductCategoryBean[] getSubCategoryies() {
		return subCategoryies;
	}

	public void setSubCategoryies(ProductCategoryBean[] subCategoryies) {
		this.subCategoryies = subCategoryies;
	}

}
