/*
 * Clickable span that keeps a #topic# with its outer marks removed, so "#news#" keeps "news"; a
 * click does nothing.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.text.style.ClickableSpan;
import android.view.View;

public class TopicSpan extends ClickableSpan {
  private String text = null;
  
  public TopicSpan(String text) {
	  super();
	  this.text = text;
	  if(this.text.startsWith("#") && this.text.endsWith("#")) {
		  this.text = text.substring(1, text.length() - 1);
	  }
  }

  @Override
  public void onClick(View widget) {
  }

}
