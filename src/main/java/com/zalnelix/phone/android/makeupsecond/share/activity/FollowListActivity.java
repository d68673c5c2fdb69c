/*
 * Screen that fetches the user's followed accounts from a ShareSDK platform, shows them sorted
 * with an index side bar, filters them as text is typed, and returns the chosen name to the
 * caller. onCreate builds the views and the search watcher, then initData starts the friend-list
 * request. The PlatformActionListener callbacks parse or report the result and post it to handler,
 * which fills the list on its own thread. The shared contacts list feeds both the main list and
 * the search filter, while map keeps each account id only once. A pick from the list, from the
 * search results or the typed text itself becomes the "friend" extra of an OK result, and the
 * activity then finishes.
 */
package com.zalnelix.phone.android.makeupsecond.share.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.share.adapter.FollowingListAdapter;
import com.zalnelix.phone.android.makeupsecond.share.adapter.FollowingSearchResultAdapter;
import com.zalnelix.phone.android.makeupsecond.share.entity.FollowingContact;
import com.zalnelix.phone.android.makeupsecond.share.util.PinyinComparator;
import com.zalnelix.phone.android.makeupsecond.share.view.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FollowListActivity extends BaseActivity implements PlatformActionListener {

    // 关注人列表排序，搜索
    private HashMap<String, FollowingContact> map;// 只存微博用户的id
    /**
     * All parsed contacts, re-sorted after each load; they back the list adapter and are what the
     * search scans. The list stays empty until the first successful result, and while it is empty
     * the search watcher does nothing.
     */
    private ArrayList<FollowingContact> contacts;
    private ListView lstViewContacts;
    private FollowingListAdapter contactAdapter;// 关注人列表列表适配器

    // 右边的导航条
    private SideBar sideBar;
    /**
     * Overlay that shows the letter selected on the side bar; it is added straight to the window,
     * not to the layout.
     */
    private TextView dialogText;
    private WindowManager windowManager;

    // 搜索
    private View layouList;// 列表
    private View layoutSearch;
    private ListView lstViewSearchResult;
    private EditText edtTextContact;
    private FollowingSearchResultAdapter searchAdapter;
    /**
     * Reused for every search and cleared before each filter, so it only ever holds matches for
     * the current text.
     */
    private List<FollowingContact> searchResult = new ArrayList<FollowingContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_follow_list);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitle("联系人");
        initTitleBackView();

        map = new HashMap<String, FollowingContact>();
        contacts = new ArrayList<FollowingContact>();
        lstViewContacts = (ListView) findViewById(R.id.share_lstView_follow_list); // 关注人列表
        sideBar = (SideBar) findViewById(R.id.share_sideBar_follow_list); // 索引拦
        sideBar.setListView(lstViewContacts);

        // 当前选中字母显示
        dialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.share_sidebar_selected_position, null);
        dialogText.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the floating letter never takes input from the
        // screen beneath; translucent so it can sit over the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(dialogText, lp);
        sideBar.setTextView(dialogText);
        // Hidden until contacts arrive; handler case 1 shows it.
        sideBar.setVisibility(View.GONE);

        // 搜索
        layouList = findViewById(R.id.share_layout_list);
        layoutSearch = findViewById(R.id.share_layout_search);
        final TextView txtAt = (TextView) findViewById(R.id.share_txt_search_at);
        lstViewSearchResult = (ListView) findViewById(R.id.share_lstView_search_result);
        edtTextContact = (EditText) findViewById(R.id.share_edtText_contact);
        edtTextContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Typing has no effect until at least one contact has loaded.
                if (contacts != null && contacts.size() > 0) {
                    if (!TextUtils.isEmpty(s.toString())) {// 如果不为空
                        searchResult.clear();
                        SpannableStringBuilder ss = new SpannableStringBuilder("@" + s.toString());
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                        // The span starts at index 1, so only the text after the @ is red: typing
                        // "ab" shows "@ab" with "ab" colored.
                        ss.setSpan(span, 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txtAt.setText(ss);
                        // Tapping the echoed text returns the typed text as the friend, even if it
                        // matches no contact.
                        txtAt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("friend", s.toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                        // Case-sensitive substring match on the screen name against every loaded
                        // contact; matches keep the sorted order of contacts.
                        for (FollowingContact followingContact : contacts) {
                            if (followingContact.getScreeName().contains(s.toString())) {
                                searchResult.add(followingContact);
                            }
                        }
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        lstViewSearchResult.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
                        // A new adapter is built on each change and is given the query text along
                        // with the matches.
                        searchAdapter = new FollowingSearchResultAdapter(searchResult, FollowListActivity.this,
                                s.toString(), imageLoader);
                        lstViewSearchResult.setAdapter(searchAdapter);
                        lstViewSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object object = searchAdapter.getItem(position);
                                if (object instanceof FollowingContact) {
                                    FollowingContact followingContact = (FollowingContact) object;
                                    Intent intent = new Intent();
                                    intent.putExtra("friend", followingContact.getScreeName());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    toastShort("数据解析错误");
                                }
                            }
                        });
                        layouList.setVisibility(View.GONE);// 隐藏列表
                        sideBar.setVisibility(View.GONE);
                        layoutSearch.setVisibility(View.VISIBLE);
                    } else {
                        layouList.setVisibility(View.VISIBLE);// 显示列表
                        sideBar.setVisibility(View.VISIBLE);
                        layoutSearch.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        // The SDK is initialised before the platform is looked up by the name in the caller's
        // "platform" extra.
        ShareSDK.initSDK(this);
        String platform = getIntent().getStringExtra("platform");
        Platform weibo = ShareSDK.getPlatform(this, platform);
        // Single sign-on is switched on only when the requested platform is Sina Weibo.
        if (SinaWeibo.NAME.equals(platform)) {
            weibo.SSOSetting(true);
        }
        if (weibo != null) {
            // The answer arrives through onComplete, onError or onCancel below, and each of these
            // acts only on action 2.
            weibo.listFriend(200, 0, null);// 获取前200条关注人
            weibo.setPlatformActionListener(this);
        }
    }

// 解析关注人列表
    @SuppressWarnings("unchecked")
    private ArrayList<FollowingContact> parseList(Platform weibo, HashMap<String, Object> objects) {
        // Returns null for a null or empty response. It returns an empty list for a platform other
        // than SinaWeibo or TencentWeibo. Otherwise it returns only the contacts whose id is not
        // yet in map, and adds each of them to map. A missing field turns into the text "null"
        // through String.valueOf.
        ArrayList<FollowingContact> contacts = null;
        if (objects != null && objects.size() > 0) {
            contacts = new ArrayList<FollowingContact>();

            if ("SinaWeibo".equals(weibo.getName())) {
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) objects.get("users");
                FollowingContact contact;
                String id;
                for (HashMap<String, Object> map2 : list) {
                    id = String.valueOf(map2.get("id"));
                    if (!map.containsKey(id)) {
                        contact = new FollowingContact();
                        contact.setUid(id);
                        contact.setScreeName(String.valueOf(map2.get("name")));
                        contact.setIcon(String.valueOf(map2.get("profile_image_url")));
                        map.put(contact.getUid(), contact);
                        contacts.add(contact);
                    }
                }
            } else if ("TencentWeibo".equals(weibo.getName())) {
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) objects.get("info");
                FollowingContact contact;
                String id;
                for (HashMap<String, Object> map2 : list) {
                    // For Tencent, the account name serves as the id and nick is the shown name.
                    id = String.valueOf(map2.get("name"));
                    if (!map.containsKey(id)) {
                        contact = new FollowingContact();
                        contact.setScreeName(String.valueOf(map2.get("nick")));
                        contact.setUid(id);
                        // Appends "/100" to the head URL: a head of ".../abc" becomes
                        // ".../abc/100".
                        contact.setIcon(String.valueOf(map2.get("head")) + "/100");
                        map.put(id, contact);
                        contacts.add(contact);
                    }
                }
            }
        }
        return contacts;
    }

    @Override
    public void onCancel(Platform weibo, int action) {
        // Cancel, complete and error each post a code to handler: 0, 1 with data, and -1. Toasts
        // and list changes therefore run on the handler's thread and not in the callback.
        if (action == 2) {
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onComplete(Platform weibo, int action, HashMap<String, Object> hashMap) {
        if (action == 2) {
            ArrayList<FollowingContact> data = parseList(weibo, hashMap);
            // A response that is empty, or holds only known ids, posts nothing: the list stays as
            // it was and no toast appears.
            if (data != null && data.size() > 0) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onError(Platform weibo, int action, Throwable throwable) {
        if (action == 2) {
            Message msg = Message.obtain();
            msg.what = -1;
            handler.sendMessage(msg);

        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 1:
                ArrayList<FollowingContact> data = (ArrayList<FollowingContact>) msg.obj;
                // New contacts are appended to those already loaded, and the whole list is
                // re-sorted with PinyinComparator before a fresh adapter is set.
                contacts.addAll(data);
                Collections.sort(contacts, new PinyinComparator());// 排序
                contactAdapter = new FollowingListAdapter(contacts, FollowListActivity.this);
                lstViewContacts.setAdapter(contactAdapter);
                sideBar.setVisibility(View.VISIBLE);
                lstViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a row returns that contact's screen name as the friend; an item
                        // that is not a FollowingContact only shows a toast.
                        Object object = contactAdapter.getItem(position);
                        if (object instanceof FollowingContact) {
                            FollowingContact followingContact = (FollowingContact) object;
                            Intent intent = new Intent();
                            intent.putExtra("friend", followingContact.getScreeName());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            toastShort("数据解析错误");
                        }
                    }
                });
                break;

            case -1:
                toastShort("获取联系人失败");
                break;

            case 0:
                toastShort("获取联系人操作取消");
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages so handleMessage cannot touch the views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // The overlay was added to the window manager directly, so it has to be taken off here;
        // finishing the activity does not remove it.
        windowManager.removeView(dialogText);
    }

}
