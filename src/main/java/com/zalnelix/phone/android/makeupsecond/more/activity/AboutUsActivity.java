/*
 * Shows the about-us screen with its title bar and wires the feedback button so that a tap starts
 * the FeedBack activity.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity{

	private Button feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_about_us);
		setTitle("更多—关于我们");
		// Runs after setContentView because the button lookup inside needs the inflated layout;
		// despite its name, this onClick only registers the listener.
		onClick();
		initTitledeleteView();
	}
	
	  public void onClick() {
	        feedback = (Button)findViewById(R.id.feedback);
	        feedback.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	              Intent intent = new Intent(AboutUsActivity.this,FeedBack.class);
	              startActivity(intent);
	            }
	        });
	    }
	

}
