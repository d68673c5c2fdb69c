/*
 * Shows an emotion picker grid and returns the picked item to the caller. A tap sends back
 * RESULT_OK with the item's image resource id and text, while the back key sends RESULT_CANCELED;
 * either way the activity finishes.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bchat.utils.GlobalUtils;
import com.zalnelix.phone.android.makeupsecond.bchat.view.ChatEmotionsView;

import java.util.HashMap;

/**
 * 
 * 类说明: 表情类
 * 
 */
public class Emotions extends Activity {
	private ChatEmotionsView ev = null;
	private GlobalUtils globalUtils = null;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		globalUtils = GlobalUtils.getGlobalUtils(Emotions.this);
		setContentView(R.layout.chat_emotions_view);

		init();
	}

 

	private void init() {
		ev = (ChatEmotionsView) this.findViewById(R.id.emo_faces);
		ev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override		
			public void onItemClick(AdapterView<?> parent, View view,  
					int position, long id) {
				// Each grid item is a map with an Integer under image and a String under text; a
				// missing image key would make the unboxing throw.
				HashMap<String, Object> temp = (HashMap<String, Object>) parent
						.getItemAtPosition(position);  
				if (temp != null) {
					int rid = (Integer) temp.get("image");
					String text = (String) temp.get("text");

					Intent intent = new Intent();
					intent.putExtra("image", rid);
					intent.putExtra("text", text);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
 	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the caller gets an explicit cancel result; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
