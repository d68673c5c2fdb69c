/*
 * Shows every reply under one article comment in a pull-to-refresh list and lets a logged-in user
 * post a new reply, optionally aimed at a tapped name, with emoji picked from a six-page grid
 * pager. onCreate reads answer_id and aid from the launching intent, wires the views and loads
 * from offset 0. Pull-down reloads through refAllAnswerData, and pull-up appends through
 * getAllAnswerData using the current row count as the offset. Each row is built as HTML with names
 * wrapped in custom user tags; UserTagHandler turns those tags into GameSpan links, and tapping
 * one either opens a profile or stores the reply target and opens the input bar. Each request
 * keeps its HttpHandler, so a newer call cancels the older one and onDestroy cancels all three.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.update.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class AllArticalComment extends com.zalnelix.phone.android.analysis.common.BaseActivity {
    

    /**
     * Looked up in onCreate after initComment; it must be assigned before initListView sets its
     * adapter and refresh listener.
     */
    PullToRefreshListView listview;
    /**
     * Backing list for every row; the adapter holds this same reference, so clear/addAll here show
     * up once maaa.notifyDataSetChanged() runs.
     */
    ArrayList<ArticalCommentBean> Allcommentdata = new ArrayList<ArticalCommentBean>();
    /**
     * Handle of the pull-down reload, kept so a new pull-down or onDestroy can cancel the one
     * still running.
     */
    private HttpHandler<String> refHandler;

    private float xDown = 0, yDown = 0, xMove = 0, yMove = 0;
    private boolean isBoolean = false;
    

    /**
     * Set to true when a load returns an empty body while rows are already shown.
     */
    private boolean isOver = false;
    MyAllAnswerAdaptet maaa;
    @ViewInject(R.id.page_select)
    LinearLayout page_select;
    @ViewInject(R.id.biaoqing_button)
    Button biaoqing_button;

    /**
     * Filled by GameSpan when a name is tapped and sent with the next post when non-empty; nothing
     * in postComment clears it, so later posts reuse the last tapped target.
     */
    String reply_comment_id = "";
    String parent_comment_id = "";
    /**
     * Written by GameSpan together with comment_nickname and parent_comment_id from the tapped
     * tag.
     */
    public String artical_id = "";

    EditText inputEt;
    LinearLayout inputLayout;
    Button btnSend;
    
    public String comment_id;
    /**
     * Read from the intent; used both as the list query key and as parent_comment_id when posting.
     */
    public String answer_id;
    /**
     * Article id from the intent, sent as article_id when posting.
     */
    public String aid;
    public String comment_nickname;
    public String comment_parent_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artical_all_answer);
        // Fills the @ViewInject fields page_select and biaoqing_button and binds fellButtonClick;
        // it has to follow setContentView so the ids resolve.
        ViewUtils.inject(this);
        // Runs first because it looks up inputEt, inputLayout and btnSend, which touchInput,
        // onKeyDown and GameSpan all use.
        initComment();
        listview = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
        ImageButton main_reload = (ImageButton) findViewById(R.id.back_imbt);
        main_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        answer_id = getIntent().getStringExtra("answer_id");
        aid = getIntent().getStringExtra("aid");
        // Cached login id; an empty string when the preference is missing.
        uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
        initListView();
        initExpression();
        touchInput();
        // The first load is a refresh at offset "0", so the list starts from the top.
        getAllAnswerData(true,"0");
    }
    private void initListView() {
        maaa = new MyAllAnswerAdaptet(Allcommentdata);
        listview.setAdapter(maaa);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refAllAnswerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is the number of rows already held: with 20 rows loaded, the request
                // asks for start "20" and the results are appended.
                getAllAnswerData(false, String.valueOf(Allcommentdata.size()));
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open input bar and consumes the key; only when the bar is hidden
        // does it leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputLayout.getVisibility()==View.VISIBLE) {
                inputLayout.setVisibility(View.GONE);
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels any of the three requests still in flight so their callbacks do not touch views of a
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refHandler != null) {
            refHandler.cancel();
        }
        if(postCommentHandler != null){
        	postCommentHandler.cancel();
        }
        if(getCommentHandler != null){
        	getCommentHandler.cancel();
        }
    }

    /**
     * Touching the input brings up the soft keyboard and hides the emoji pager, restoring the
     * emoji icon on the toggle button.
     */
    public void touchInput() {
        inputEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.KeyBoardIsShow(AllArticalComment.this, AllArticalComment.this, inputEt, true);
                viewPager.setVisibility(View.GONE);
                biaoqing_button.setBackgroundResource(R.drawable.biaoqing);
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });
    }

    /**
     * Toggles between emoji panel and keyboard: with the panel visible it hides the panel and dot
     * row and shows the keyboard; otherwise it shows them, swaps the icon to a keyboard and hides
     * the keyboard.
     */
    @OnClick(R.id.biaoqing_button)
    public void fellButtonClick(View view) {
        if (page_select.getVisibility() == View.VISIBLE) {
            page_select.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            biaoqing_button.setBackgroundResource(R.drawable.biaoqing);
            Utils.KeyBoardIsShow(AllArticalComment.this, AllArticalComment.this, inputEt, true);
        } else {
            page_select.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            biaoqing_button.setBackgroundResource(R.drawable.keyboard);
            Utils.KeyBoardIsShow(AllArticalComment.this, AllArticalComment.this, inputEt, false);
            // Focus stays in the input so emoji taps append to it while the keyboard is hidden.
            inputEt.requestFocus();
        }
    }

    private GridView gView1;
    private GridView gView2;
    private GridView gView3;
    private GridView gView4;
    private GridView gView5;
    private GridView gView6;
    /**
     * Pager holding the six grids in grids; its page changes also drive the dot indicators
     * page0..page5.
     */
    private ViewPager viewPager;

    private ArrayList<GridView> grids;
    /**
     * Paired arrays per page from Expressions: index i of an image array is the drawable for the
     * name at index i of the matching name array.
     */
    private int[] expressionImages;
    private String[] expressionImageNames;
    private int[] expressionImages1;
    private String[] expressionImageNames1;
    private int[] expressionImages2;
    private String[] expressionImageNames2;
    private int[] expressionImages3;
    private String[] expressionImageNames3;
    private int[] expressionImages4;
    private String[] expressionImageNames4;
    private int[] expressionImages5;
    private String[] expressionImageNames5;

    /**
     * One indicator dot per pager page; onPageSelected gives exactly one the focused drawable.
     */
    private ImageView page0;
    private ImageView page1;
    private ImageView page2;
    private ImageView page3;
    private ImageView page4;
    private ImageView page5;

    /**
     * Copies the six image/name array pairs, finds the indicator dots and pager, then builds the
     * pager; the arrays must be set before initExpressionViewPager reads expressionImages.
     */
    private void initExpression() {
        expressionImages = Expressions.expressionImgs;
        expressionImageNames = Expressions.expressionImgNames;

        expressionImages1 = Expressions.expressionImgs1;
        expressionImageNames1 = Expressions.expressionImgNames1;

        expressionImages2 = Expressions.expressionImgs2;
        expressionImageNames2 = Expressions.expressionImgNames2;

        expressionImages3 = Expressions.expressionImgs3;
        expressionImageNames3 = Expressions.expressionImgNames3;

        expressionImages4 = Expressions.expressionImgs4;
        expressionImageNames4 = Expressions.expressionImgNames4;

        expressionImages5 = Expressions.expressionImgs5;
        expressionImageNames5 = Expressions.expressionImgNames5;

        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        page2 = (ImageView) findViewById(R.id.page2_select);
        page3 = (ImageView) findViewById(R.id.page3_select);
        page4 = (ImageView) findViewById(R.id.page4_select);
        page5 = (ImageView) findViewById(R.id.page5_select);

        viewPager = (ViewPager) findViewById(R.id.feel_viewpager);
        initExpressionViewPager();
    }

    /**
     * Creates six grid pages but fills only the first here; pages 2 to 6 get their adapters and
     * click listeners when selected in GuidePageChangeListener.
     */
    private void initExpressionViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);

        grids = new ArrayList<GridView>();

        gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // The first page shows 28 cells, so expressionImages must hold at least 28 entries.
        for (int i = 0; i < 28; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);
            listItems.add(listItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression,
                new String[] { "image" }, new int[] { R.id.image });
        gView1.setAdapter(simpleAdapter);

        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bitmap index wraps with modulo, while the name lookup below uses position
                // directly, so both arrays must be at least as long as the cell count.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[position
                        % expressionImages.length]);
                ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                SpannableString spannableString = new SpannableString(expressionImageNames[position]);
                // This name marks the delete cell: instead of inserting, it calls
                // Utils.delEditText on the input.
                if (spannableString.toString().equals("[a27]")) {
                    Utils.delEditText(inputEt);
                } else {
                    // The span covers the whole name, so the field shows the picture while its
                    // text still holds the name, which is what the send button posts.
                    spannableString.setSpan(imageSpan, 0, expressionImageNames[position].length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEt.append(spannableString);
                }
            }

        });
        grids.add(gView1);

        // Created empty; filled on first selection of its page.
        gView2 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        grids.add(gView2);

        gView3 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        grids.add(gView3);

        gView4 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        grids.add(gView4);

        gView5 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        grids.add(gView5);

        gView6 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        grids.add(gView6);

        // Pages are the prebuilt grids themselves, so isViewFromObject compares the view with the
        // object returned from instantiateItem.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter);

        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Updates the dots on each page change and, for pages 1 to 5, rebuilds that grid's adapter and
     * click handler.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Page 0 only moves the dots because gView1 was filled at setup; every visit to pages 1 to
         * 5 builds a fresh adapter and listener for that grid.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 1:
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

                    // Same cell layout as page one, bound from the second image array with 28
                    // cells.
                    List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages1[i]);
                        listItems.add(listItem);
                    }
                    SimpleAdapter simpleAdapter = new SimpleAdapter(AllArticalComment.this, listItems,
                            R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
                    gView2.setAdapter(simpleAdapter);

                    gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    expressionImages1[position % expressionImages1.length]);
                            ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames1[position]);
                            // Delete cell for this page, handled like the first page.
                            if (spannableString.toString().equals("[b27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0, expressionImageNames1[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
                case 2:
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    // Third page: 28 cells from expressionImages2.
                    List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages2[i]);
                        listItems1.add(listItem);
                    }
                    SimpleAdapter simpleAdapter1 = new SimpleAdapter(AllArticalComment.this, listItems1,
                            R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
                    gView3.setAdapter(simpleAdapter1);

                    gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    expressionImages2[position % expressionImages2.length]);
                            ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames2[position]);
                            if (spannableString.toString().equals("[c27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0, expressionImageNames2[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
                case 3:
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    // Fourth page: 28 cells from expressionImages3.
                    List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem2 = new HashMap<String, Object>();
                        listItem2.put("image", expressionImages3[i]);
                        listItems2.add(listItem2);
                    }
                    SimpleAdapter simpleAdapte2 = new SimpleAdapter(AllArticalComment.this, listItems2,
                            R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
                    gView4.setAdapter(simpleAdapte2);

                    gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    expressionImages3[position % expressionImages3.length]);
                            ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames3[position]);
                            if (spannableString.toString().equals("[d27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0, expressionImageNames3[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
                case 4:
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    // Fifth page: 28 cells from expressionImages4.
                    List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem3 = new HashMap<String, Object>();
                        listItem3.put("image", expressionImages4[i]);
                        listItems3.add(listItem3);
                    }
                    SimpleAdapter simpleAdapte3 = new SimpleAdapter(AllArticalComment.this, listItems3,
                            R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
                    gView5.setAdapter(simpleAdapte3);

                    gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    expressionImages4[position % expressionImages4.length]);
                            ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames4[position]);
                            if (spannableString.toString().equals("[e27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0, expressionImageNames4[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
                case 5:
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
                    // The last page shows only 20 cells, so expressionImages5 needs at least 20
                    // entries.
                    for (int i = 0; i < 20; i++) {
                        Map<String, Object> listItem4 = new HashMap<String, Object>();
                        listItem4.put("image", expressionImages5[i]);
                        listItems4.add(listItem4);
                    }
                    SimpleAdapter simpleAdapte4 = new SimpleAdapter(AllArticalComment.this, listItems4,
                            R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
                    gView6.setAdapter(simpleAdapte4);

                    gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    expressionImages5[position % expressionImages5.length]);
                            ImageSpan imageSpan = new ImageSpan(AllArticalComment.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames5[position]);
                            // Delete cell for the last page, at a different name than the 28-cell
                            // pages.
                            if (spannableString.toString().equals("[f19]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0, expressionImageNames5[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
            }
        }
    }

    /**
     * Wires the reply bar: send button, focus-driven keyboard, Enter-to-send and a watcher that
     * keeps the button enabled only for non-blank text.
     */
    public void initComment() {
        inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        inputEt = (EditText) findViewById(R.id.input_et);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login the tap opens the login screen and nothing is sent.
                if (!UserService.getService().isLogin(getApplicationContext())) {
                    requestLogin();
                } else {
                        String content = inputEt.getText().toString().trim();
               		  // Text is trimmed first, so input of only spaces counts as empty and shows a
               		  // hint toast.
               		  if ("".equals(content)) {
                             MUToast.makeText(AllArticalComment.this, R.string.input_comment_hint,
                                     Toast.LENGTH_SHORT).show();
                         } else {
                        	 // Clearing focus fires the focus listener below, which hides the soft
                        	 // keyboard before posting.
                        	 inputEt.clearFocus();
                             postComment(comment_id,content,true);
                         }
                }
            }
        });

        // Shows the keyboard when the field gains focus and hides it when focus leaves.
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    inputManager.showSoftInput(v, 0);
                } else {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = v.getText().toString().trim();
                // IME_NULL is the action id given when the Enter key triggers the action; blank
                // text is ignored.
                if (!"".equals(content) && actionId == EditorInfo.IME_NULL) {
                    	  postComment(comment_id,content, true);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {

                // Blank or whitespace-only text disables send, keeping it in step with the check
                // in the click handler.
                if (s == null || s.toString().trim().equals("")) {
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setEnabled(true);
                    // Keeps the cursor at the end after each change, so appended emoji and typed
                    // text follow one another.
                    inputEt.setSelection(s.length());
                    s.charAt(s.length() - 1);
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

    /**
     * Opens the login screen for a result identified by REQUEST_CODE_LOGIN.
     */
    public void requestLogin() {
        Intent intent = new Intent(AllArticalComment.this, UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    private int REQUEST_CODE_LOGIN = 1001;
    private HttpHandler<String> postCommentHandler;
    /**
     * Progress dialog created on the first post and reused for later ones.
     */
    private ProgressHUD hud;

    /**
     * Posts a reply to the article comment given by answer_id, adding reply_comment_id when a name
     * was tapped; any post still running is cancelled first.
     */
    private void postComment(String comment_id,String comment, final boolean showView) {
    	
    	if(postCommentHandler != null){
    		postCommentHandler.cancel(true);
    	}
        String url = "http://api.example/new/api/index.php/article_api/add_comment";
        // 20000 ms timeout for this client.
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", UserService.getService().getCurrentUid(this));
        params.addBodyParameter("article_id", aid);
        // The reply is always filed under the comment this screen was opened for.
        params.addBodyParameter("parent_comment_id",answer_id);
        // Null or empty means a plain reply to the comment; otherwise it targets the comment
        // behind the last tapped name.
        if(reply_comment_id != null && !reply_comment_id.equals("")){
        	params.addBodyParameter("reply_comment_id",reply_comment_id);
        	Log.d("mytest", aid+"----->"+answer_id+"------->"+reply_comment_id);
        }
        params.addBodyParameter("comment_content", comment);
        // Adds the app's version data to the URL through StringUtil before sending.
        url = StringUtil.addUrlVersion(this, url);
        postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            // Builds the dialog once; cancelling it by the user also cancels the post and
            // dismisses it.
            @Override
            public void onStart() {
                super.onStart();
                if (hud == null) {
                    hud = ProgressHUD.show(AllArticalComment.this, "", true, true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (postCommentHandler != null) {
                                postCommentHandler.cancel(true);
                            }
                            hud.dismiss();
                        }
                    });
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
                MUToast.makeText(AllArticalComment.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	Log.d("mytest", "result"+responseInfo.result);
                hud.dismiss();
                // An empty body or the text "noresult" counts as no answer and nothing is shown; a
                // body that is not JSON is caught below and also shows nothing.
                if (responseInfo.result != null && !"".equals(responseInfo.result)
                        && !"noresult".equalsIgnoreCase(responseInfo.result)) {
                    try {
                        String code = new JSONObject(responseInfo.result).getString("code");                       
                        // Only code "0" counts as success; any other code shows the failure toast.
                        if ("0".equals(code)) {
                            // Every call shown here passes true, so success always clears the
                            // input, hides the bar, reloads from offset 0 and toasts.
                            if (showView) {
                                hud.dismiss();
                                onPostCommentSuccess();
                                getAllAnswerData(true,"0");
                                MUToast.makeText(AllArticalComment.this, R.string.post_comment_success, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            MUToast.makeText(AllArticalComment.this, R.string.post_comment_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empties the field and hides the reply bar after a successful post.
     */
    private void onPostCommentSuccess() {
        inputEt.setText("");
        inputLayout.setVisibility(View.GONE);

    }
    
    public String uid;
    private HttpHandler<String> getCommentHandler;
    /**
     * Loads one page of replies for answer_id; isRefresh true replaces the list, false appends to
     * it, and start is the row offset sent with the request.
     */
    public void getAllAnswerData(final boolean isRefresh,String start) {
    	// Only one list load runs at a time: a new call cancels the previous one.
    	if(getCommentHandler != null){
    		getCommentHandler.cancel(true);
    	}
        String url = HttpURLString.ALLARTICALREPLY;
        try {
			// MessageFormat fills positional arguments 0, 1 and 2 of the URL template with the
			// encoded answer id, the encoded offset and an empty string; a null id or offset
			// becomes empty.
			url = MessageFormat.format(url,
					answer_id == null ? "" : URLEncoder.encode(answer_id, "UTF-8"),
					start == null ? "" : URLEncoder.encode(start, "UTF-8"),
			        "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        HttpUtils http = new HttpUtils(20000);
        // An expiry of 0 keeps xUtils from answering this GET from its response cache, so each
        // pull sees fresh data.
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(this, url);
        Log.d("mytest", "urlmyask"+url);
        getCommentHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                if (Allcommentdata.size() != 0) {
                }
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A non-empty body is parsed with AnalysisJsonUtil.getAllArticalComment.
                if (responseInfo.result != null && !responseInfo.result.equals("")) {
                    List<ArticalCommentBean> templist = AnalysisJsonUtil.getAllArticalComment(responseInfo.result);
                    
                    Log.d("mytest", "all comment--"+templist.size());
                    
                    // An empty parsed list leaves the rows unchanged, even on refresh.
                    if (templist != null && templist.size() != 0) {
                        // Example: 20 rows shown and 10 parsed give 10 rows after a refresh and 30
                        // after a pull-up.
                        if (isRefresh) {
                            Allcommentdata.clear();
                            Allcommentdata.addAll(templist);
                            maaa.notifyDataSetChanged();
                        } else {
                            Allcommentdata.addAll(templist);
                            maaa.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (Allcommentdata.size() != 0) {
                        isOver = true;
                    }
                }
                isBoolean = false;
                // Both outcomes end the refresh animation so the list can be pulled again.
                listview.onRefreshComplete();
            }
        });

    }

    /**
     * Pull-down reload: always asks for offset "0" and replaces the rows, using its own handler so
     * it does not cancel a running page load.
     */
    public void refAllAnswerData() {
    	if(refHandler != null){
    		refHandler.cancel(true);
    	}
    	String start = "0";
        String url = HttpURLString.ALLARTICALREPLY;
        try {
			url = MessageFormat.format(url,
					answer_id == null ? "" : URLEncoder.encode(answer_id, "UTF-8"),
					start == null ? "" : URLEncoder.encode(start, "UTF-8"),
			        "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        // Uses the application context for the version URL, unlike getAllAnswerData, which passes
        // the activity.
        url = StringUtil.addUrlVersion(getApplicationContext(), url);
        refHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                Allcommentdata.size();
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null && !responseInfo.result.equals("")) {
                	ArrayList<ArticalCommentBean> templist = AnalysisJsonUtil.getAllArticalComment(responseInfo.result);
                    // Rows are replaced only when the reload parsed at least one reply; otherwise
                    // the old rows stay.
                    if (templist != null && templist.size() != 0) {
                        Allcommentdata.clear();
                        maaa.notifyDataSetChanged();
                        Allcommentdata.addAll(templist);
                        maaa.notifyDataSetChanged();
                    }
                } else {
                    if (Allcommentdata.size() != 0) {
                        isOver = true;
                    }
                }
                isBoolean = false;
                listview.onRefreshComplete();
            }
        });

    }

    /**
     * Adapter over the shared reply list; each row is one TextView filled with HTML built from the
     * reply and its mentions.
     */
    class MyAllAnswerAdaptet extends BaseAdapter {
        public ArrayList<ArticalCommentBean> commentlist;

        public MyAllAnswerAdaptet(ArrayList<ArticalCommentBean> commentlist) {
            this.commentlist = commentlist;
        }

        @Override
        public int getCount() {
            return commentlist.size();
        }

        @Override
        public Object getItem(int position) {
            return commentlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new view stores its TextView in a ViewHolder tag and reused
            // views read it back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AllArticalComment.this).inflate(R.layout.item_item, null);
                holder.comment_to_comment= (TextView) convertView.findViewById(R.id.comment_to_comment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Font and size are set on every bind, so recycled rows always get the same style.
            Typeface typeface = Typeface.create("微软雅黑", Typeface.BOLD);
            holder.comment_to_comment.setTypeface(typeface);
            holder.comment_to_comment.setTextSize(12);
            
            // Clickable tags carry "articleId---nickname---commentId---parentCommentId"
            String tagStr;
            StringBuffer s = new StringBuffer();
            // A reply_comment_id of "0" means a direct reply and shows "author:"; anything else
            // shows the author, the reply word literal and the replied-to name.
            if (commentlist.get(position).reply_comment_id.equals("0")) {
                
                // Spaces are removed from the nickname because a space would end the HTML tag name
                // and split the tag; each part is escaped so markup characters in the data cannot
                // break the row.
                tagStr = escapeHtml(commentlist.get(position).getArticalId())
                         + "---" + String.valueOf(escapeHtml(commentlist.get(position).getAuthor().getNickname())).replace(" ", "") 
                         + "---" + escapeHtml(commentlist.get(position).getCommentId())
                         + "---" + escapeHtml(commentlist.get(position).getParentCommentId());
                // Example: article 12, author Amy, comment 34, parent 5 give the tag
                // user---12---Amy---34---5 around the name in colour.
                s.append("<user---" + tagStr + ">"
                        + "<font color=#93A6BC>"
                        + escapeHtml(commentlist.get(position).getAuthor().getNickname()) + "</font></user---" + tagStr + ">");
                s.append(":");
            } else {
                tagStr = escapeHtml(commentlist.get(position).getArticalId())
                        + "---" + String.valueOf(escapeHtml(commentlist.get(position).getAuthor().getNickname())).replace(" ", "") 
                        + "---" + escapeHtml(commentlist.get(position).getCommentId())
                        + "---" + escapeHtml(commentlist.get(position).getParentCommentId());
               // The empty bb tag is ignored by the tag handler and adds no text.
               s.append("<bb></bb><user---" + tagStr + "><font color=#93A6BC>"
                       + escapeHtml(commentlist.get(position).getAuthor().getNickname()) + "</font></user---" + tagStr + ">");
               s.append("回复");
               // The second link carries the replied-to nickname and comment id, so tapping it
               // targets that earlier comment.
               tagStr = escapeHtml(commentlist.get(position).getArticalId())
            		    + "---" + String.valueOf(escapeHtml(commentlist.get(position).reply_comment_nickname)).replace(" ", "")
            		    + "---" + escapeHtml(commentlist.get(position).reply_comment_id)
            		    + "---" + escapeHtml(commentlist.get(position).getParentCommentId());
                s.append("<user---" + tagStr + ">" + "<font color=#93A6BC>"
                        + escapeHtml(commentlist.get(position).reply_comment_nickname) + "</font></user---" + tagStr + ">");
                s.append(":");
            }
            // Content is escaped before building markup, and newlines become br tags because
            // Html.fromHtml ignores raw line breaks.
            String htmlContent = escapeHtml(commentlist.get(position).getContent());
            htmlContent = htmlContent.replace("\n", "<br/>");
            
            // Mention lists are pipe-separated and matched by position: the i-th nickname belongs
            // to the i-th uid.
            if(htmlContent != null && commentlist.get(position).mention_nicknames != null && commentlist.get(position).mention_uids != null){
            	String[] uidArr = commentlist.get(position).mention_uids.split("\\|");
            	String[] nameArr = commentlist.get(position).mention_nicknames.split("\\|");
            	
            	for(int i = 0; i < nameArr.length; i++){
            		// Names are escaped before matching because the content was escaped too; "A&B"
            		// is searched as "@A&amp;B".
            		String encodedName = escapeHtml(nameArr[i]);
            		// Skips names that have no uid at the same index.
            		if(htmlContent.contains("@"+encodedName) && i < uidArr.length){
            			tagStr = "uid---"+escapeHtml(uidArr[i]);
						// The tag becomes user---uid---<uid>, which GameSpan routes to the profile
						// page; the bb tag around the @ is dropped by parsing and leaves the @ as
						// text.
						String sss = "<user---"+tagStr+"><font color=#93A6BC>"+"<bb>@</bb>"+encodedName+"</font></user---"+tagStr+">";
						htmlContent = htmlContent.replace("@"+encodedName, sss);
						// Only the first name found gets a link. Example: names "Amy|Bob", uids
						// "7|9", content "hi @Bob" link @Bob to uid 9; a later matching name stays
						// plain text.
						break;
            		}
            	}
            }
           // BitmapUtil.replaceFaceImg rewrites the content using the emoji pattern from
           // ActivityUtil before it is appended.
           s.append(BitmapUtil.replaceFaceImg(AllArticalComment.this, htmlContent, ActivityUtil.biaoqing_zhengze));
            
            Log.d("mytest", "pinglun === "+Html.fromHtml(s.toString(), imageGetter, uTagHandler));
            // Parsing runs with imageGetter for img tags and uTagHandler, which makes the user
            // tags clickable.
            holder.comment_to_comment.setText(Html.fromHtml(s.toString(), imageGetter, uTagHandler));
            // Without LinkMovementMethod the ClickableSpans would not respond to taps.
            holder.comment_to_comment.setMovementMethod(LinkMovementMethod.getInstance());
            // Reset after setMovementMethod, which makes the TextView focusable.
            holder.comment_to_comment.setFocusable(false);
            return convertView;
        }

        class ViewHolder {
            TextView comment_to_comment;
        }
    }

    /**
     * Null passes through unchanged; otherwise TextUtils.htmlEncode escapes markup characters.
     */
    private static String escapeHtml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Reverses escapeHtml through Html.fromHtml, so values taken from tag names get back their
     * original characters.
     */
    private static String unescapeHtml(String value) {
        return value == null ? null : Html.fromHtml(value).toString();
    }

    /**
     * Resolves an img source as a numeric drawable resource id, drawn at its natural size.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				// A source that is not a number or names no resource throws; the catch returns
				// null so Html draws nothing for that image.
				int rId = Integer.parseInt(source);
				drawable = getResources().getDrawable(rId);
			} catch (RuntimeException e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());
			return drawable;
		}
    };
    
    /**
     * One handler is shared by every row; its start index is only valid between one opening tag
     * and its matching close.
     */
    UserTagHandler uTagHandler = new UserTagHandler(); 
    
    /**
     * Handles only tags whose name contains "user": the opening records where the text starts and
     * the closing spans the text since then with a GameSpan.
     */
    public class UserTagHandler implements Html.TagHandler {  
    	private int startIndex = 0;  
		private int stopIndex = 0; 
        @Override  
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {  
        	// Html passes each unknown tag here with its full name, so the data carried in the
        	// name arrives in tag.
        	if (tag.contains("user")) {  
                if (opening) {   
                	startGame(tag, output, xmlReader);  
                } else {  
                	endGame(tag, output, xmlReader);  
                }  
        	}  
         }  
        public void startGame(String tag, Editable output, XMLReader xmlReader) {  
        	// Remembers where the linked text starts; user tags must not nest, which the adapter's
        	// markup keeps, or an inner tag would overwrite this index.
        	startIndex = output.length();
        } 
        public void endGame(String tag, Editable output, XMLReader xmlReader) {  
        	stopIndex = output.length();
        	// The span keeps the full tag name, which GameSpan later splits to decide what a tap
        	// does.
        	output.setSpan(new GameSpan(tag), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        }
    }

    /**
     * Link behind a name: its tag name splits on "---" into parts, where a second part equal to
     * "uid" means a mention and anything else a reply target.
     */
    private class GameSpan extends ClickableSpan implements View.OnClickListener {
    	private String mUrl;  
    	GameSpan(String url) {  
    		mUrl = url;  
    	}  
      	@Override  
	      public void onClick(View widget) {
      		// Example: user---12---Amy---34---5 splits into user, 12, Amy, 34 and 5;
      		// user---uid---7 splits into user, uid and 7.
      		String[] s = mUrl.split("---");
      		if(s[1].equals("uid")){
      			Intent intent = new Intent(AllArticalComment.this, UserPerHomePageActivity.class);
      			// A mention opens the profile page for the unescaped uid.
      			intent.putExtra("otheruid", unescapeHtml(s[2]));
      			startActivity(intent);
      		}else{
	        	// Stores article id, nickname, comment id and parent id from the tag, so the next
	        	// postComment sends this comment as reply_comment_id.
	        	artical_id= unescapeHtml(s[1]);
	        	comment_nickname= unescapeHtml(s[2]);
	        	reply_comment_id= unescapeHtml(s[3]);
	        	parent_comment_id= unescapeHtml(s[4]);
	        	// Login is re-read from preferences at tap time rather than trusting the uid
	        	// cached in onCreate.
	        	uid = PreferenceUtil.getAgency(AllArticalComment.this).getShared(AllArticalComment.this, "login_userid",
						"");
	        	if (uid != null && !"".equals(uid)) {
	        		btnSend.setTag("pinglun");
	        		// Tapping a name while the bar is open closes it; otherwise it opens empty
	        		// with a hint of the reply word and the nickname, focused for typing.
	        		if (inputLayout.isShown()) {
						inputEt.clearFocus();
						inputLayout.setVisibility(View.GONE);
					} else {
						inputLayout.setVisibility(View.VISIBLE);
						inputEt.setText("");
						inputEt.setHint("回复" + comment_nickname);
						inputEt.requestFocus();
					}
	        	} else {
	        		// Without a login the tap opens the login screen instead of the input bar.
	        		Intent intent = new Intent(AllArticalComment.this, UserLoginActivity.class);
					startActivity(intent);
	        	}  
      		}
      	}
      	
      	@Override  
      	public void updateDrawState(TextPaint ds) {
      		// Names keep their colour from the font tag but lose the default link underline.
      		ds.setUnderlineText(false);
      	}
     }  
}
