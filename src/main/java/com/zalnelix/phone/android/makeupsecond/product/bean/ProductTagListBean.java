/*
 * Holds one product tag's id, name and two vote counts as public strings.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class ProductTagListBean implements Serializable {
	public String tag_id;
	public String tag_name;
	public String count_vote;
	public String count_vote_total;
}
