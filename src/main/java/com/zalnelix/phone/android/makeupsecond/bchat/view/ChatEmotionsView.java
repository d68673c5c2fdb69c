/*
 * A six-column grid that shows the emotion images. Both XML-inflation constructors call init,
 * which builds a SimpleAdapter from the list returned by EmotionRecourse.emotions and binds each
 * map's "image" entry to the emo_image view of the chat_emotions_item layout.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bchat.utils.EmotionRecourse;

import java.util.HashMap;
import java.util.List;

/**
 * 表情视图
 */
public class ChatEmotionsView extends GridView{
	private SimpleAdapter mAdapter = null;

	public ChatEmotionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChatEmotionsView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		List<HashMap<String, Object>> emos = EmotionRecourse.emotions(getContext());
		// Only the "image" key of each map is bound; any other keys in the maps are ignored by
		// this adapter.
		mAdapter = new SimpleAdapter(getContext(), emos, R.layout.chat_emotions_item,
				new String[]{"image"}, new int[]{R.id.emo_image});
		this.setNumColumns(6);
		this.setAdapter(mAdapter);
	}
}
