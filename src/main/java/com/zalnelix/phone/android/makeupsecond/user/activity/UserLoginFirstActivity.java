/*
 * Shows a full-screen background with a login button that opens UserLoginActivity for a result.
 * When that reports RESULT_OK, this screen also finishes with RESULT_OK, which passes the success
 * to whoever started it. The back key instead sends the user to Welcome with an "exit" extra.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;

public class UserLoginFirstActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult. Either one returning RESULT_OK ends this screen
     * with RESULT_OK.
     */
    private static int LOGIN_FLAG = 2;
    private static int RIG_FLAG = 3;
    @ViewInject(R.id.btn_kankan)
    private Button        btn_kankan;
    @ViewInject(R.id.btn_login)
    private Button        btn_login;
    @ViewInject(R.id.bg_imageView)
    ImageView bg_imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fragment_no_login);
        // Injection fills the @ViewInject fields from the layout just set. It must follow
        // setContentView and come before any use of those fields.
        ViewUtils.inject(this);
        bg_imageView.setImageBitmap((Bitmap) BitmapUtil.readBitMapHigh(this, R.drawable.no_login_bg).get());
        initBtnClick();
    }

    private void initBtnClick() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(UserLoginFirstActivity.this, UserLoginActivity.class);
                startActivityForResult(intent, LOGIN_FLAG);
            }
        });
        // The second button stays hidden, so login is the only action offered.
        btn_kankan.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == LOGIN_FLAG && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        if(requestCode == RIG_FLAG && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    
    

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Welcome in the task.
        // super.onKeyUp still runs afterwards, so the default back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.setClass(this, Welcome.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("exit", "1");
            startActivity(it);
        }
        return super.onKeyUp(keyCode, event);
    }
}
