/*
 * Serializable holder for two FriendBean arrays, normal_friends and star_frineds.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import java.io.Serializable;

public class ContactUserBean implements Serializable{
	public FriendBean[] normal_friends;
    public FriendBean[] star_frineds;
}
