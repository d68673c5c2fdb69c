/*
 * Shows a message whose title and body arrive as the "title" and "content" intent extras. onCreate
 * reads them first, then initview puts the title in the title bar and the body in textView1.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class MailContentActivity extends BaseActivity{

	UserHttpRequest request;
	ListView list;
	String title;
	String content;
	String url;

	ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;

	ImageView adimg;

	LinearLayout request_error;

	LinearLayout loadLayout;

	Boolean isBoolean=false;
	Boolean isfirstloas=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maill_content);

		request = UserHttpRequest.getAgency(this);
		getIntentInfo();
		initview();
	}

	public void getIntentInfo()
	{
		// Any exception while reading the extras is swallowed, leaving title and content null.
		try{
			Intent gintent=getIntent();
			title=gintent.getStringExtra("title");
			content=gintent.getStringExtra("content");
		}catch(Exception E)
		{
			
		}
		
	}

	private void initview()
	{

		// Runs after getIntentInfo, so title and content are already read here.
		setTitle(title);
		initTitleBackView();
		TextView textView1=(TextView)findViewById(R.id.textView1);
		textView1.setText(content);
		
	}
	
	

}
