/*
 * Help screen: it sets its title from the "title" entry of the intent's "data" map and its body
 * from one of five string resources picked by the int extra "num", and hides the float-window
 * button. It joins GlobalContext's activity list on create and leaves it on destroy.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class JxYdHelp extends Activity{
	
	HashMap helpData;
	
	private void populateViews(){
		TextView titleView=(TextView) findViewById(R.id.title_text);
		titleView.setText((CharSequence)helpData.get("title"));
		TextView content=(TextView) findViewById(R.id.content_help);
		int no=getIntent().getIntExtra("num", 0);
		// num indexes this array, so it must be 0 to 4; a missing extra gives 0, the first text.
		int contents[]={R.string.ab,R.string.us,R.string.cont,R.string.way,R.string.about};
		content.setText(getString(contents[no]));
		Button showfloat=(Button) findViewById(R.id.floatwindow);
		showfloat.setVisibility(View.GONE);
		
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Read before populateViews, which takes the title from this map.
        this.helpData=(HashMap) getIntent().getSerializableExtra("data");
        
        setContentView(R.layout.jxyd_help);
        GlobalContext activityStack=GlobalContext.getInstance();  //获得Activity栈引用
        activityStack.registerAct(this);
           
        populateViews();
    }

    @Override
    protected void onDestroy() {
        GlobalContext.getInstance().unregisterAct(this);
        super.onDestroy();
    }
	

}
