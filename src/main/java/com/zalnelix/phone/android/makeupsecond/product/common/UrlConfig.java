/*
 * Holds the server endpoints for product categories, effect tags, brands and product listings as
 * string constants. The listing URLs carry numbered placeholders, {0} to {2}, that callers must
 * fill in before a request. The category and tag list URLs have no query string, so a caller that
 * adds parameters must start with "?".
 */
package com.zalnelix.phone.android.makeupsecond.product.common;

public class UrlConfig {

	/** 分类列表 */
	public static final String MAKEUP_PRODUCT_CATEGORY_LIST_URL = "http://api.cosmeshop.example/new/api/index.php/prod_cate_api/cate_list";

	/** 功效列表 */
	public static final String MAKEUP_PRODUCT_FUNCTION_LIST_URL = "http://api.cosmeshop.example/new/api/index.php/prod_tag_api/tag_list";
	/** 品牌列表 */
	public static final String MAKEUP_PRODUCT_BRAND_LIST_URL = "http://api.cosmeshop.example/new/api/index.php/prod_brand_api/brand_list?order={0}";
	
	/**
	 * {0} is the category id, {1} is the start offset and {2} is the row count, so one page of
	 * results is fetched per request.
	 */
	public static final String MAKEUP_PRODUCT_LIST_BY_CATEGORY = "http://api.cosmeshop.example/new/api/index.php/product_api/product_list?cate_id={0}&start={1}&row={2}";

	/**
	 * Same paging shape as the category listing, but it hits the search endpoint and puts the
	 * keyword in {0}.
	 */
	public static final String MAkEUP_PRODUCT_LIST_BY_KEYWORD = "http://api.cosmeshop.example/new/api/index.php/search_api/prod_search?keyword={0}&start={1}&row={2}";

	/**
	 * Same listing endpoint as the category query, filtered by tag_id instead of cate_id.
	 */
	public static final String MAKEUP_PRODUCT_LIST_BY_FUNCTION = "http://api.cosmeshop.example/new/api/index.php/product_api/product_list?tag_id={0}&start={1}&row={2}";

	public static final String MAKEUP_PRODUCT_LIST_BY_BRAND = "http://api.cosmeshop.example/new/api/index.php/product_api/product_list?brand_id={0}&start={1}&row={2}";

}
