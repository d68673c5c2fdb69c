package com.zalnelix.phone.android.makeupsecond.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticalDetailActivity extends FragmentActivity implements
                                                            AppConst, ServerConfig, Html.ImageGetter {
    
    private DisplayImageOptions optionsAvatar;

    @ViewInject(R.id.artical_detail_btns)
    private LinearLayout optionBtnLayout;

    @ViewInject(R.id.artical_author_avatar)
    private ImageView authorAvatarIv;

    @ViewInject(R.id.artical_author)
    private TextView authorNameTv;

    @ViewInject(R.id.author_city)
    private TextView author_city;

    @ViewInject(R.id.artical_time)
    private TextView authorTimeTv;

    @ViewInject(R.id.artical_favor_count)
    private TextView articalFavorCountTv;

    @ViewInject(R.id.artical_share_count)
    private TextView articalShareCountTv;


    @ViewInject(R.id.artical_comment_count)
    private TextView articalCommentCountTv;

    @ViewInject(R.id.artical_content_loading_rl)
    private LinearLayout loadingRl;

    @ViewInject(R.id.input_et)
    private EditText inputEt;

    @ViewInject(R.id.input_layout)
    private LinearLayout inputLayout;

    @ViewInject(R.id.detail_operation_imgbtn)
    private Button btnOption;

    @ViewInject(R.id.btn_send)
    private Button btnSend;

    @ViewInject(R.id.btn_facekb_switch)
    private Button btnSwitcher;
    @ViewInject(R.id.fav_img)
    ImageView fav_img;


    private ImageLoader imageloader;

    private ProgressHUD hud;
    private boolean showCommentLayout;

    private HttpHandler<String> postCommentHandler;


    @ViewInject(R.id.user_layout)
    LinearLayout user_layout;

    String uid;
    private boolean isRepley;
    private String nickname;
    private String mycomment_id;
    private int REQUEST_CODE_LOGIN = 1001;

    private int REQUEST_FRIEND = 1002;


    /**
     * 文章信息
     */
    private ArticalBean artical = null;

    /**
     * 文章id
     */
    private String aid = null;

    private boolean zhuanfa = false;



    boolean canZan = true;

    ArrayList<HashMap<String, String>> about_list = new ArrayList<>();

    private int currentReplyIndex = -1;


    private void postZhuanfa() {
        if (postCommentHandler != null) {
            postCommentHandler.cancel(true);
        }
        String url = "http://boss.beautytreasure.cn/new/api/index.php/article_api/fwd_article";


        HttpUtils http = new HttpUtils(30000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid",
                UserService.getService().getCurrentUid(ArticalDetailActivity.this)
        );

        params.addBodyParameter("article_id",
                artical.getId());
         String content = inputEt.getText().toString().trim();

        params.addBodyParameter("fwd_comment",content);


        if(getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())){

        }

        // ids of the picked friends whose nicknames are still in the text, joined with "|"
        String s = "";
        ArrayList<String> id_list = new ArrayList<>();
        if(about_list.size()>0){
            for(int i=0;i<about_list.size();i++){
                Logger.i("about_list"+about_list);
                if(content.contains(about_list.get(i).get("nickname"))){
                    id_list.add(about_list.get(i).get("id"));
                }
            }
            int length = id_list.size() - 1;
            if(length>0){
                for(int i=0;i<length;i++){
                    s = s+id_list.get(i)+"|";
                }

            }

            if (length >= 0) {
                s = s + id_list.get(length);

                params.addBodyParameter("fwd_mention_uids",
                        s);
            }

        }


        url =StringUtil.addUrlVersion(ArticalDetailActivity.this,url);
        postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (hud == null) {
                            hud = ProgressHUD.show(ArticalDetailActivity.this, "", true,
                                    true, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (postCommentHandler != null) {
                                                postCommentHandler.cancel(true);
                                            }
                                            hud.dismiss();
                                        }
                                    }
                            );
                        }
                        hud.setMessage(getString(R.string.posting_comment));
                        if (!hud.isShowing()) {
                            hud.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.e(msg, error);
                        hud.dismiss();
                        MUToast.makeText(ArticalDetailActivity.this,
                                R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        postComment(inputEt.getText().toString().trim(),false);
                        if (responseInfo.result != null &&
                                !"".equals(responseInfo.result) &&
                                !"noresult".equalsIgnoreCase(responseInfo.result)) {
                            try {
                                JSONObject jobj = new JSONObject(responseInfo.result);
                                String code = jobj.getString("code");
                                if ("0".equals(code)) {
                                    MUToast.makeText(ArticalDetailActivity.this,
                                            R.string.post_comment_success, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    MUToast.makeText(ArticalDetailActivity.this,
                                            R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
        );
    }

    private void onPostCommentSuccess() {

        //返回本来的评论界面
        inputEt.setText("");
        inputLayout.setVisibility(View.GONE);

        loadComments(true);


        if (!isRepley) {
            artical.setCommentCount("" + (Integer.parseInt(artical.getCommentCount()) + 1));
            articalCommentCountTv.setText(artical.getCommentCount());
        }

    }


    private void onFavorSuccess(boolean hasFavor) {
        artical.getUserFlag().setFavor(!hasFavor);
        artical.setFavorCount(Integer.parseInt(artical.getFavorCount()) + (hasFavor ? -1 : 1) * 1 + "");
        articalFavorCountTv.setText(artical.getFavorCount());
    }


    private void updateArtical() {
        AuthorInfoBean authorInfo = null;
        if (artical.getAuthor() != null) {
            authorInfo = artical.getAuthor();

        }

        if (authorInfo == null) {
            authorAvatarIv.setImageResource(R.drawable.avatar_default);
            authorNameTv.setText(R.string.app_name);
        } else {
            imageloader.displayImage(authorInfo.getAvatar(), authorAvatarIv, optionsAvatar);
            authorNameTv.setText(authorInfo.getDisplayName());
            authorAvatarIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        {
                            Intent intent = new Intent(ArticalDetailActivity.this, UserPerHomePageActivity.class);
                            intent.putExtra("otheruid", artical.getAuthor().getUid());
                            startActivity(intent);
                        }
                    }
                }
            });

            user_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        {
                            Intent intent = new Intent(ArticalDetailActivity.this, UserPerHomePageActivity.class);
                            intent.putExtra("otheruid", artical.getAuthor().getUid());
                            startActivity(intent);
                        }
                    }
                }
            });
        }
        authorTimeTv.setText(artical.getFormatedAddTime());
        if(artical.getAuthor()!=null){
            author_city.setText(artical.getAuthor().local_city_name);
        }
        loadingRl.setVisibility(View.GONE);
        articalFavorCountTv.setText(artical.getFavorCount());
        articalShareCountTv.setText(artical.getShareCount());
        articalCommentCountTv.setText(artical.getCommentCount());


        if (showCommentLayout) {
            doOperation(btnOption);

            if(zhuanfa){
                doZhuanFa();
             }else {

                if (isRepley) {
                doRepley(aid, mycomment_id, nickname);
             }else {
                doComment(null);
                }
            }
        }

    }

    private void doRepley(String replyto, String mycomment_id, String nickname) {
        inputLayout.setVisibility(View.VISIBLE);
        if (nickname != null) {
            inputEt.setHint("回复" + nickname + ":");
        } else {
            inputEt.setHint(R.string.input_comment_hint);
        }

        inputEt.requestFocus();
    }

    @OnClick(R.id.detail_operation_imgbtn)
    public void doOperation(View v) {
        if (optionBtnLayout.getVisibility() == View.GONE) {
            Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            appearAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    optionBtnLayout.setVisibility(View.VISIBLE);
                    btnOption.setBackgroundResource(R.drawable.round_triangle_right);
                }
            });
            optionBtnLayout.clearAnimation();
            optionBtnLayout.startAnimation(appearAnimation);
        } else {
            Animation disappearAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    optionBtnLayout.setVisibility(View.GONE);
                    btnOption.setBackgroundResource(R.drawable.round_triangle_left);
                }
            });
            optionBtnLayout.clearAnimation();
            optionBtnLayout.startAnimation(disappearAnimation);
        }
    }

    private void requestLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            getArticalDetail(false);
        }

        if (requestCode == REQUEST_FRIEND && resultCode == RESULT_OK
                ) {

            HashMap <String ,String> about_map = new HashMap<>();
            String fname = data.getStringExtra("nickname");
            String fid = data.getStringExtra("friendid");
            about_map.put("nickname",fname);
            about_map.put("id",fid);
            about_list.add(about_map);
            inputEt.setText(inputEt.getText()+fname+";");
            inputEt.setSelection(inputEt.getText().length());

        }
    }

    @OnClick(R.id.btn_send)
    public void doComment(View view) {

        isRepley = false;
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (!"".equals(uid) && uid != null) {
            {
                zhuanfa = false;

                btnSend.setTag("pinglun");
                btnSwitcher.setVisibility(View.GONE);
                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    public void doZhuanFa() {
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (!"".equals(uid) && uid != null) {
            {

                btnSend.setTag("zhuanfa");
                btnSwitcher.setVisibility(View.VISIBLE);

                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }


            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.bottom_comment)
    public void doBottomComment(View view) {
        isRepley =false;
        inputEt.setHint(R.string.input_comment_hint);
        inputEt.setText("");
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (uid != null && !"".equals(uid)) {
            {
                zhuanfa = false;
                btnSend.setTag("pinglun");
                btnSwitcher.setVisibility(View.GONE);
                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_share)
    public void doShare(View view) {
        if (artical == null) {
            finish();
            MUToast.makeText(ArticalDetailActivity.this,
                    R.string.artical_not_found, Toast.LENGTH_SHORT).show();
        } else if (UserService.getService().isLogin(this)) {

            ShareSDK.initSDK(this);
            ShareSDK.getPlatform(this, SinaWeibo.NAME).SSOSetting(true);

            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(artical.getTitle());
            oks.setAddress(artical.getTitle() + "---" + artical.getId());

            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
            oks.setTitle(artical.getTitle());
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setImageUrl("".equals(artical.getImgFull())?artical.getImgHalfLeft():artical.getImgFull());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
            oks.show(this);
        } else {
            requestLogin();
        }
    }

    @OnClick(R.id.bottom_share)
    public void doBottomShare(View view) {
        if (artical == null) {
            finish();
            MUToast.makeText(ArticalDetailActivity.this,
                    R.string.artical_not_found, Toast.LENGTH_SHORT).show();
        } else if (UserService.getService().isLogin(this)) {
            ShareSDK.initSDK(getApplicationContext());
            ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME).SSOSetting(true);
            OnekeyShare oks = new OnekeyShare();

            oks.setTitle(artical.getTitle());
            oks.setAddress(artical.getTitle() + "---" + artical.getId());

            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
            oks.setTitle(artical.getTitle());
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setImageUrl("".equals(artical.getImgFull())?artical.getImgHalfLeft():artical.getImgFull());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setFlag("artical");
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());

            oks.show(getApplicationContext());
        } else {
            requestLogin();
        }
    }

    @OnClick(R.id.bottom_zhuanfa)
    public void doBottomZhuanFa(View view) {
       doZhuanFa();
        zhuanfa = true;
    }

    @OnClick(R.id.btn_favor)
    public void doFavor(View view) {
        if(canZan){
            uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
            if (uid != null && !"".equals(uid)) {

                String url = HttpURLString.INDEX_ART_FAV;

                try {
                    url = MessageFormat.format(url,
                            artical.getId() == null ? "" : URLEncoder.encode(artical.getId(), "UTF-8"),
                            uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
                            "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpUtils http = new HttpUtils(20000);
                http.configDefaultHttpCacheExpiry(0L);
                url = StringUtil.addUrlVersion(ArticalDetailActivity.this,url);
                http.send(HttpRequest.HttpMethod.GET, url,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                canZan = false;
                                super.onStart();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                canZan = true;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                canZan = true;
                                if(responseInfo.result!=null){
                                    try {
                                        JSONObject jsons = new JSONObject(responseInfo.result);
                                        if(!jsons.getString("code").equals("-1")){

                                            JSONObject jsons1 = jsons.getJSONObject("data");
                                            if(jsons1!=null){
                                                String last_operate_type = jsons1.getString("last_operate_type");
                                                articalFavorCountTv.setText(jsons1.getString("count_favor"));
                                                if("add_favor".equals(last_operate_type)){
                                                    EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章添加收藏",uid,jsons1.getString("article_id"));
                                                    fav_img.setImageResource(R.drawable.heart_icon);
                                                }
                                                else {
                                                    EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消收藏",uid,jsons1.getString("article_id"));
                                                    fav_img.setImageResource(R.drawable.heart_no_icon);
                                                }

                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );


            } else {
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
            }


        }


    }

}
