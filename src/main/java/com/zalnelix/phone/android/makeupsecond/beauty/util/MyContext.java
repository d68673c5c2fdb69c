package com.zalnelix.phone.android.makeupsecond.beauty.util;

import android.content.Context;

import java.io.Serializable;

public class MyContext implements Serializable {
	private transient Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
