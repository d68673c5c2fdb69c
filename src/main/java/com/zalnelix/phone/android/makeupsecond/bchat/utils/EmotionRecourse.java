/*
 * Turns chat text into spans: bracketed emotion codes become images, @names become AtSpan, and in
 * parse #topics# become TopicSpan. The codes come from the chat_emos array plus taobao, each
 * mapped from "[name]" to a drawable name and loaded once through ensureResources. A decoded image
 * is resized and kept in a static cache when resizing yields a new bitmap.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zalnelix.phone.android.makeup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionRecourse {
	static final Pattern pattern = Pattern.compile("(#[\\w[\\u4e00-\\u9fa5]]+#)|(@[\\w[\\u4e00-\\u9fa5]]+)|(\\[[\\w[\\u4e00-\\u9fa5]]+?\\])");
	
	static final int CAHCE_SIZE = 48;
	private static final LruCache<String, Bitmap> emotionCache = new LruCache<String, Bitmap>(CAHCE_SIZE);
	private static final LinkedHashMap<String, String> emotionResources = new LinkedHashMap<String, String>(); 
	private static boolean inited = false;
	private static GlobalUtils globalUtils = null;
	
	/**
	 * Fills the map in array order and adds "[taobao]" last; running it again only overwrites the
	 * same keys.
	 */
	static public void init(Context ctx) {		
		globalUtils = GlobalUtils.getGlobalUtils(ctx);
		String[] emos = ctx.getResources().getStringArray(R.array.chat_emos);
		for(String emo:emos) {
			emotionResources.put("["+emo+"]", emo);
		}
		emotionResources.put("[taobao]", "taobao");		
	}
	
	private EmotionRecourse() {
	}
	
	private  static void ensureResources(Context ctx) {
		if(!inited) {
			init(ctx);
			inited = true;
		}
	}
	
	/**
	 * Returns null for any text that is not a known "[code]". On a miss the drawable is decoded
	 * and scaled by Utils.resizeBitmap to 32. Only a new bitmap makes it recycle the original and
	 * cache the result; otherwise the unscaled bitmap is returned and is decoded again on the next
	 * call.
	 */
	public static Bitmap getImage(Context ctx, String text) {
		ensureResources(ctx);
		if(!emotionResources.containsKey(text)) {
			return null;
		}
		
		Bitmap image = emotionCache.get(text);
		if(image == null) {
			image = ResourceUtil.getBitmap(ctx, emotionResources.get(text));	
			
			//Resize
			Bitmap emo = Utils.resizeBitmap(image, 32);
			if(emo != image) {
				image.recycle();
				image = emo;
				emotionCache.put(text, image);
			}
		}
		
		return image;
	}
	
	/**
	 * Builds one map per code in insertion order, with the drawable id under "image" and the
	 * "[code]" under "text"; globalUtils is set in init, so ensureResources must run first.
	 */
	public static List<HashMap<String, Object>> emotions(Context ctx) {
		ensureResources(ctx);
		List<HashMap<String, Object>> emotions = new ArrayList<HashMap<String, Object>>();
		for(String text : emotionResources.keySet()) {
			HashMap<String, Object> emo = new HashMap<String, Object>();
			emo.put("image", globalUtils.getResid("drawable", emotionResources.get(text)));
			emo.put("text", text);
			emotions.add(emo);
		}
		return emotions;
	}
	
	/**
	 * Inclusive spans on an editable builder stretch over text typed at their edges; #topic#
	 * matches get no span here, because they are never emotion keys.
	 */
	public static SpannableStringBuilder parseForEdit(Context ctx, CharSequence cs) {
		ensureResources(ctx);
		 
		SpannableStringBuilder ss = new SpannableStringBuilder(cs);		
		Matcher m = pattern.matcher(cs);
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			String text = m.group();
			if(text.startsWith("@")) {
				AtSpan s = new AtSpan(text);
				ss.setSpan(s, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				Bitmap face = EmotionRecourse.getImage(ctx, text);
				if(face != null) {
					ImageSpan is = new ImageSpan(ctx, face, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(is, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} 
		}
		
		return ss; 
	}
	
	/**
	 * Read-only variant with exclusive spans that also marks #topic# matches; a code with no image
	 * stays plain text.
	 */
	public static SpannableString parse(Context ctx, CharSequence cs) {
		ensureResources(ctx);
		SpannableString ss = new SpannableString(cs);		
		Matcher m = pattern.matcher(cs);
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			String text = m.group();
			if(text.startsWith("@")) {
				AtSpan s = new AtSpan(text);
				ss.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (text.startsWith("#")) {
				TopicSpan s = new TopicSpan(text);
				ss.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				Bitmap face = EmotionRecourse.getImage(ctx, text);
				if(face != null) {
					ImageSpan is = new ImageSpan(ctx, face, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(is, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} 
		}
		
		return ss;
	}
}
