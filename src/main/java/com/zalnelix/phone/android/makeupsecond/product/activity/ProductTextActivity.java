/*
 * Shows a product's usage and composition texts: onCreate inflates the layout, injects the
 * annotated views, reads a serialized ProductDetailBean from the intent extra "productBean" and
 * copies two of its fields into the views, and the back button closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;

public class ProductTextActivity extends BaseActivity{

	@ViewInject(R.id.chengfen_textView)
	TextView chengfen_textView;//成分
	@ViewInject(R.id.fangfa_textView)
	TextView fangfa_textView;//方法
	@ViewInject(R.id.scroll_layout)
	LinearLayout scroll_layout;
	ProductDetailBean productBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_text);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		getIntentInfo();
		if(productBean != null){
			fangfa_textView.setText(productBean.prod_usage);
			chengfen_textView.setText(productBean.prod_comp);
		}
	}
	
	@OnClick(R.id.back_button)
	public void fangfaViewClick(View view){
		finish();
	}
	
	public void getIntentInfo(){
		// Any failure reading the extra is swallowed and leaves productBean null, so onCreate
		// keeps the texts as laid out.
		try{
			productBean = (ProductDetailBean)getIntent().getSerializableExtra("productBean");
		}catch(Exception e){
		}
	}
}
