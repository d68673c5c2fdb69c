package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	/**
	 * 把文本中的表情代码显示成图片；不认识的代码保留文字
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Matcher m = Pattern.compile(regex).matcher(spannable);
		while (m.find()) {
			int resId = Expressions.getResId(m.group());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannable.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
