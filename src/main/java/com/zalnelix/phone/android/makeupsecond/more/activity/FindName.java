/*
 * Lets the user ask for their account details by phone number. A click on the send button
 * validates the number typed into editphone, then sendMss builds a GET request and sends it with
 * xUtils. The shared ydDialog is shown when the request starts. It is dismissed on success, on
 * failure or when the activity pauses, and success also shows a confirmation toast.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class FindName extends BaseActivity{
	@ViewInject(R.id.editphone)
	EditText editphone;
	
	CommonDialog ydDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_name_layout);
		// ViewUtils.inject fills the @ViewInject field and binds the @OnClick handler, so it has
		// to run after setContentView and before editphone is read.
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView(){
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在发送");
		setTitle("找回用户名");
		initTitleRedBackView();
	}
	
	@OnClick(R.id.button_send)
	public void clickSendButton(View view){
		// Empty input and a number that StringUtil.isPhone rejects each get their own toast; only
		// a number passing both checks reaches sendMss.
		if (editphone.getText() != null && !"".equals(editphone.getText().toString())) {
			if (StringUtil.isPhone(editphone.getText().toString())) {
				sendMss(editphone.getText().toString());
			}else {
				MUToast.makeText(FindName.this, "请填写正确的手机号码",	Toast.LENGTH_SHORT).show();
			}
		}else {
			MUToast.makeText(FindName.this, "请填写手机号码",	Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sendMss(String phone) {
		String url = HttpURLString.FIND_PASSWORD;
		try {
			// The encoded phone fills the template's first argument and an empty string the
			// second; if encoding threw, the template would be sent unformatted.
			url = MessageFormat.format(url, phone == null ? "" : URLEncoder.encode(phone, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(2000);
		// A cache expiry of zero keeps xUtils from answering a repeated GET for the same URL from
		// its cache.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(FindName.this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the dialog is only dismissed, and the user gets no message.
						if (ydDialog != null) {
							ydDialog.dismiss();
						}
					}
					
					@Override
					public void onStart() {
						ydDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (ydDialog != null) {
							ydDialog.dismiss();
						}
						
						// Any successful HTTP response shows this toast; the body in arg0 is not
						// inspected.
						MUToast.makeText(FindName.this, "化妆宝典，用户名和密码，已发送到您手机，请注意查收", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	protected void onPause() {
		if(ydDialog != null && ydDialog.isShowing()){
			ydDialog.dismiss();
		}
		super.onPause();
	}
}
