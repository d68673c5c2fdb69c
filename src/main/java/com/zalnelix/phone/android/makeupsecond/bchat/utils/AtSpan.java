/*
 * Clickable span that marks an @name match, keeping the matched text; a click does nothing.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.text.style.ClickableSpan;
import android.view.View;

public class AtSpan extends ClickableSpan {
	private String text = null;
	public AtSpan(String text) {
		super();
		this.text = text;
	}
	@Override
	public void onClick(View widget) {
	}
}
