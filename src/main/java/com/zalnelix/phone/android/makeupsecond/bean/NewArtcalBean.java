package com.zalnelix.phone.android.makeupsecond.bean;

/**
 * 最新发布帖子
 */

public class NewArtcalBean extends BaseModel {
}
