/*
 * Lets the user pick share targets before publishing. Each of the four icons toggles its
 * platform's ShareSDK NAME in selectList and switches between its normal and pressed drawable, so
 * the icon always mirrors membership. The right button returns the collected names to the caller
 * under "select" with RESULT_OK and closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

import java.util.ArrayList;

public class IndexShareStep extends BaseActivity {

    @ViewInject(R.id.right_btn)
    Button right_btn;
    @ViewInject(R.id.weixin_friend_imageView)
    ImageView weixin_friend_imageView;
    @ViewInject(R.id.weixin_round_imageView)
    ImageView weixin_round_imageView;
    @ViewInject(R.id.sina_imageView)
    ImageView sina_imageView;
    @ViewInject(R.id.ten_imageView)
    ImageView ten_imageView;
    /**
     * Names in tap order; no duplicates, because every add is guarded by a contains check on the
     * same name.
     */
    ArrayList<String> selectList = new ArrayList<>();
    String select = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_share_step);
        ViewUtils.inject(this);
        initTitleBackView();
        setTitle("分享到");
        initButton();

    }

    public void initButton() {
        right_btn.setText("发布");
        right_btn.setVisibility(View.VISIBLE);
        // The result may carry an empty list when nothing was toggled on.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select", selectList);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    @OnClick(R.id.sina_imageView)
    public void sinaClick(View view) {
        // Second tap removes the name and restores the normal icon; first tap adds it and shows
        // the pressed icon.
        if (selectList.contains(SinaWeibo.NAME)) {
            selectList.remove(SinaWeibo.NAME);
            sina_imageView.setImageResource(R.drawable.share_sina);
        } else {
            selectList.add(SinaWeibo.NAME);
            sina_imageView.setImageResource(R.drawable.share_sina_pressd);
        }
    }

    @OnClick(R.id.ten_imageView)
    public void tenClick(View view) {
        // Same toggle for Tencent Weibo.
        if (selectList.contains(TencentWeibo.NAME)) {
            selectList.remove(TencentWeibo.NAME);
            ten_imageView.setImageResource(R.drawable.share_ten);
        } else {
            selectList.add(TencentWeibo.NAME);
            ten_imageView.setImageResource(R.drawable.share_ten_pressd);
        }
    }

    @OnClick(R.id.weixin_friend_imageView)
    public void weixinFriend(View view) {
        // Same toggle for WeChat friends.
        if (selectList.contains(Wechat.NAME)) {
            selectList.remove(Wechat.NAME);
            weixin_friend_imageView.setImageResource(R.drawable.share_weixin);
        } else {
            selectList.add(Wechat.NAME);
            weixin_friend_imageView.setImageResource(R.drawable.share_weixin_pressd);
        }
    }

    @OnClick(R.id.weixin_round_imageView)
    public void weixinRound(View view) {
        // Same toggle for WeChat Moments.
        if (selectList.contains(WechatMoments.NAME)) {
            selectList.remove(WechatMoments.NAME);
            weixin_round_imageView.setImageResource(R.drawable.share_pengyou);
        } else {
            selectList.add(WechatMoments.NAME);
            weixin_round_imageView.setImageResource(R.drawable.share_pengyou_pressd);
        }
    }

}
