/*
 * Shows the comments under one answer in a pull-to-refresh list and lets the signed-in user reply
 * with text and emoticons. onCreate takes answer_id from the launching intent, wires the reply bar
 * and the six-page emoticon pager, then loads the first page with getAllAnswerData(true, "0").
 * Each row is rendered from HTML in which every nickname is wrapped in a custom
 * "user---answer---nick---comment" tag; UserTagHandler turns each such tag into a GameSpan, whose
 * click stores answer_id, comment_nickname and comment_id and opens the reply bar. Sending goes
 * through postComment, and a success reloads from offset 0. Allcommentdata backs the adapter,
 * while isBoolean (load in flight) and isOver (server returned nothing more) gate paging.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.zalnelix.phone.android.analysis.common.BaseActivity;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.Comment;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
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

/**
 * 所有问题下的所有回答的评论页面
 */
public class AllAnswerComment extends BaseActivity{
	/**
	 * Pull-to-refresh list that shows Allcommentdata through adapter; both refresh directions
	 * report back through onRefreshComplete.
	 */
	PullToRefreshListView listview;
	
	/**
	 * Adapter built over the same Allcommentdata list object, so the request callbacks change rows
	 * just by changing that list and calling notifyDataSetChanged.
	 */
	MyAllAnswerAdaptet adapter;
	
	//用户id
	public String uid;
	
	//评论管理
	EditText inputEt;
	/**
	 * Send button; its enabled state follows the TextWatcher in initComment, which turns it off
	 * while the trimmed text is blank.
	 */
	Button btnSend;
	/**
	 * Reply bar container; the back key and a second tap on a nickname hide it, and a successful
	 * post also hides it.
	 */
	LinearLayout inputLayout;
	
	/**
	 * Answer whose comments are listed and posted to; it comes from the intent and is overwritten
	 * by a nickname click with the answer id carried in that row's tag.
	 */
	public String answer_id;
	public String comment_nickname;
	/**
	 * Comment being replied to; while it is still null, postComment sends no parent_comment_id.
	 */
	public String comment_id;
	public String comment_parent_id;
	
	public boolean isArtical;
	
	/**
	 * Handle of the latest getAllAnswerData request, kept so onDestroy can cancel it.
	 */
	HttpHandler<String> gethandler;
	/**
	 * Handle of the current post; a new post or cancelling the progress dialog cancels it.
	 */
	private HttpHandler<String> postCommentHandler;
	/**
	 * Handle of the latest pull-down refresh request, kept for cancellation in onDestroy.
	 */
	HttpHandler<String> refHandler;
	
	/**
	 * Progress dialog, created lazily by the first post and reused by later posts.
	 */
	private ProgressHUD hud;
	
	/**
	 * Comments currently shown. Its size also serves as the paging offset for the next load.
	 */
	ArrayList<Comment> Allcommentdata =new ArrayList<Comment>();
	
	/**
	 * One grid per emoticon page. Only the first is filled during setup; the rest get adapters
	 * when their page is selected.
	 */
	private GridView gView1,gView2,gView3,gView4,gView5,gView6;
	/**
	 * Drawable ids per emoticon page, taken from Expressions; each array pairs index for index
	 * with the matching name array below.
	 */
	private int[] expressionImages,expressionImages1,expressionImages2,expressionImages3,expressionImages4,expressionImages5;
	/**
	 * Text codes per emoticon page; the chosen code is what gets inserted into the input, with its
	 * image drawn over it.
	 */
	private String[] expressionImageNames,expressionImageNames1,expressionImageNames2,expressionImageNames3,expressionImageNames4,expressionImageNames5;
	private ArrayList<GridView>grids;
	/**
	 * Injected by ViewUtils.inject in onCreate, so it must not be used before that call.
	 */
	@ViewInject(R.id.page_select)LinearLayout page_select;
	@ViewInject(R.id.biaoqing_button)Button biaoqing_button;
	
	
	/**
	 * Touch coordinates declared here but never read or written by the code in this class.
	 */
	private float xDown = 0, yDown = 0, xMove = 0, yMove = 0;
	/**
	 * isBoolean is true while a getAllAnswerData request is running; isOver is true once a load
	 * returned an empty body after rows were already shown. Both block pull-up paging.
	 */
	private boolean isBoolean = false, isOver = false;
	/**
	 * Page indicator dots; onPageSelected marks one of them as focused.
	 */
	private ImageView page0, page1 ,page2,page3,page4,page5;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject and the findViewById calls below, or they
		// find no views.
		setContentView(R.layout.ask_all_answer);
		ViewUtils.inject(this);
		// Runs before touchInput, which attaches a listener to the inputEt that this call looks
		// up.
		initComment();
		listview =(PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		
		ImageButton main_reload = (ImageButton) findViewById(R.id.back_imbt);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// answer_id must be set before the first load, because getAllAnswerData puts it into the
		// request URL.
		answer_id = getIntent().getStringExtra("answer_id");
		uid = PreferenceUtil.getAgency(AllAnswerComment.this).getShared(AllAnswerComment.this, "login_userid", "");
		// The adapter is attached before any request starts, so every callback has an adapter to
		// notify.
		adapter = new MyAllAnswerAdaptet(Allcommentdata);
		listview.setAdapter(adapter);
		//下拉刷新
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always reloads the first page through refAllAnswerData, replacing the
				// list when that load returns rows.
				refAllAnswerData();
			}
			//上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// More rows are requested only when no load is running, the end was not reached,
				// and at least 10 rows are already shown. With 10 rows loaded, the offset passed
				// is "10".
				if (!isBoolean && !isOver) {
					if (Allcommentdata.size() >= 10) {
						getAllAnswerData(false,String.valueOf( Allcommentdata.size()));
						return;
					}
				}
				// Any pull-up that does not start a load has to stop the refresh indicator here,
				// or the list would stay in its loading state.
				listview.onRefreshComplete();
			}
		});
		
		// Runs before touchInput because the touch listener hides viewPager, which this call looks
		// up.
		initExpression();
		touchInput();
		getAllAnswerData(true, "0");
	}
	
	@Override
	protected void onDestroy() {
		if (postCommentHandler != null) {
			postCommentHandler.cancel();
		}
		if (gethandler != null) {
			gethandler.cancel();
		}
		if (refHandler != null) {
			refHandler.cancel();
		}
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inputLayout.getVisibility() == View.VISIBLE) {
				inputLayout.setVisibility(View.GONE);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Touching the input switches from the emoticon pager to the soft keyboard and resets the
	 * toggle icon. It returns false so the EditText still handles the touch and moves its cursor.
	 */
	public void touchInput(){
		inputEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Utils.KeyBoardIsShow(AllAnswerComment.this, AllAnswerComment.this, inputEt, true);
				viewPager.setVisibility(View.GONE);
				biaoqing_button.setBackgroundResource(R.drawable.biaoqing);
				return false;
			}
		});
	}
	
	/**
	 * Toggles between the emoticon panel and the keyboard. page_select's visibility decides which
	 * way to go, and the button icon shows the mode you would switch to next.
	 */
	@OnClick(R.id.biaoqing_button)
	public void fellButtonClick(View view) {
		if (page_select.getVisibility() == View.VISIBLE) {
			page_select.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			biaoqing_button.setBackgroundResource(R.drawable.biaoqing);
			Utils.KeyBoardIsShow(AllAnswerComment.this, AllAnswerComment.this, inputEt, true);
		} else {
			page_select.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			biaoqing_button.setBackgroundResource(R.drawable.keyboard);
			Utils.KeyBoardIsShow(AllAnswerComment.this, AllAnswerComment.this, inputEt, false);
			inputEt.requestFocus();
		}
	}
	
	/**
	 * Copies the six image and name tables from Expressions, finds the indicator dots and the
	 * pager, then builds the pager.
	 */
	private void initExpression() {
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		
		expressionImages1=Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		
		expressionImages2=Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		
		expressionImages3=Expressions.expressionImgs3;
		expressionImageNames3 = Expressions.expressionImgNames3;
		
		expressionImages4=Expressions.expressionImgs4;
		expressionImageNames4 = Expressions.expressionImgNames4;
		
		expressionImages5=Expressions.expressionImgs5;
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
	 * Inflates six grids and fills only the first with 28 emoticons. The pager adapter just adds
	 * and removes these ready-made grids, and the other pages get their contents in
	 * GuidePageChangeListener.
	 */
	private void initExpressionViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		
		gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Page 0 shows exactly 28 cells, so expressionImages must hold at least 28 entries.
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		
		gView1.setAdapter(simpleAdapter);
		
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Decodes the clicked emoticon and wraps it in an ImageSpan. The name is indexed
				// without the modulo, so the names array must be at least as long as the position.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[position%expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
				SpannableString spannableString = new SpannableString(expressionImageNames[position]);
				// The cell whose name is "[a27]" acts as a delete key: it calls Utils.delEditText
				// instead of inserting anything.
				if (spannableString.toString().equals("[a27]")) {
					Utils.delEditText(inputEt);
				}else{
					// The span covers the whole name code, so the field shows the picture while
					// its text, and later the posted content, still holds the code.
					spannableString.setSpan(imageSpan, 0, expressionImageNames[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					inputEt.append(spannableString);
				}
			}
		});
		grids.add(gView1);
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
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The pager uses each grid itself as its page key, so a plain identity comparison
				// is enough.
				return view == object;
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
		// The page listener both moves the indicator and fills pages 1 to 5 on selection.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * Wires the reply bar: send on button click or IME action, keyboard shown and hidden with
	 * focus, and the send button enabled only for non-blank text.
	 */
	public void initComment() {
		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		inputEt = (EditText) findViewById(R.id.input_et);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Login is checked through UserService here, whereas a nickname click checks the
				// stored login_userid preference.
				if (!(UserService.getService()).isLogin(getApplicationContext())) {
					requestLogin();
				} else {
					String comment = inputEt.getText().toString().trim();
					if ("".equals(comment)) {
						MUToast.makeText(AllAnswerComment.this, R.string.input_comment_hint, Toast.LENGTH_SHORT).show();
					} else {
						// 发评论
						inputEt.clearFocus();
 						postComment(comment_id, comment, true);
					}
				}
			}
		});
		
		inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Shows the keyboard when the field gains focus and hides it when focus leaves, so
				// calling requestFocus or clearFocus elsewhere also opens or closes the keyboard.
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
				String comment = v.getText().toString().trim();
				// Posts only for IME_NULL, the action id reported for the Enter key, and only when
				// the trimmed text is not empty. Returning false leaves the default handling in
				// place.
				if (!"".equals(comment) && actionId == EditorInfo.IME_NULL) {
					// 发评论
					postComment(comment_id, comment, true);
				}
				return false;
			}
		});
		
		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only text disables Send. Any other text enables it and moves
				// the cursor to the end.
				if (s == null || s.toString().trim().equals("")) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
					inputEt.setSelection(s.length());
					char c=s.charAt(s.length()-1);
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
	 * Opens the login screen for a result under REQUEST_CODE_LOGIN.
	 */
	public void requestLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	
	private static final int REQUEST_CODE_LOGIN = 1001;
	/**
	 * 发布评论
	 */
	private void postComment(String comment_id, String comment, final boolean showView) {
		// Cancels any earlier post still running, so only one post is in flight at a time.
		if (postCommentHandler != null) {
			postCommentHandler.cancel(true);
		}
		String url = HttpURLString.COMMETN_TO_ANSWER;
		// Twenty-second timeout. The body is sent as UTF-8 form fields.
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", (UserService.getService()).getCurrentUid(this));
		params.addBodyParameter("answer_id", answer_id);
		// The body's comment_content is read from inputEt again, not taken from the comment
		// argument.
		String content=inputEt.getText().toString().trim();
		// The parent id is sent only when a comment was chosen by clicking a nickname.
		if(comment_id !=null){
			params.addBodyParameter("parent_comment_id",comment_id);
		}
		params.addBodyParameter("comment_content",content);
		Log.d("mytest", "parent_comment_id"+comment_id+"answer_id"+answer_id+"comment_content"+content);
		// StringUtil.addUrlVersion adjusts the URL before sending, as every request in this class
		// does.
		url=StringUtil.addUrlVersion(this, url);
		postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is built once. Cancelling it aborts the current post and dismisses
				// it, and later posts only reset its message and show it again.
				if (hud == null) {
					hud = ProgressHUD.show(AllAnswerComment.this, "", true, true, new DialogInterface.OnCancelListener() {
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
				MUToast.makeText(AllAnswerComment.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("mytest", "result"+responseInfo.result);
				// An empty body or the literal "noresult", compared case-insensitively, is skipped
				// without any message.
				if (responseInfo.result != null && !"".equals(responseInfo.result)
						&& !"noresult".equalsIgnoreCase(responseInfo.result)) {
					
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						String code = obj.getString("code");
						// Only a code of "0" counts as success. Every other code shows the failure
						// toast.
						if ("0".equals(code)) {
							if (showView) {
								hud.dismiss();
								// Clears and hides the reply bar, then reloads from offset 0 so
								// the new comment appears in the list.
								AllAnswerComment.this.onPostCommentSuccess();
								getAllAnswerData(true, "0");
								MUToast.makeText(AllAnswerComment.this, R.string.post_comment_success,Toast.LENGTH_SHORT).show();
							}
						} else {
							hud.dismiss();
							MUToast.makeText(AllAnswerComment.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * 发布评论成功后的处理
	 */
	private void onPostCommentSuccess() {
		// Emptying the field also disables Send through the TextWatcher.
		inputEt.setText("");
		inputLayout.setVisibility(View.GONE);
	}
	
	/***所有问题下的所有回答的评论***/
	public void getAllAnswerData(final boolean isref, String updata_time) {
		String url = HttpURLString.ALLANSWER;
		try {
			// The arguments are URL-encoded and filled into ALLANSWER's placeholders in order:
			// offset, answer id, and an empty third value. A null becomes an empty string.
			url = MessageFormat.format(url, updata_time == null ? "": URLEncoder.encode(updata_time, "UTF-8"),
							answer_id == null ? "" : URLEncoder.encode(answer_id, "UTF-8"),
											"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		// A cache expiry of 0 makes xUtils fetch a repeated GET of the same URL again instead of
		// serving it from its cache.
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "urlmyask"+url);
		gethandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Clearing the flag on failure lets the user retry pulling up.
						isBoolean = false;
						listview.onRefreshComplete();
					}

					@Override
					public void onStart() {
						// Marks a load as running so onPullUpToRefresh will not start a second
						// one.
						isBoolean = true;
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							ArrayList<Comment> templist = AnalysisJsonUtil.getAllAnswerComment(responseInfo.result);
							// An empty or unparsed page leaves the list untouched. A refresh that
							// returns rows also clears isOver, so paging can start again.
							if (templist != null && templist.size() != 0) {
								if (isref) {
									isOver = false;
									Allcommentdata.clear();
									Allcommentdata.addAll(templist);
									adapter.notifyDataSetChanged();
								} else {
									Allcommentdata.addAll(templist);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// An empty body after rows are shown marks the end, and pull-up stops
							// loading. On an empty list the flag stays off, so a first load that
							// returns nothing can still be retried.
							if (Allcommentdata.size() != 0) {
								isOver = true;
							}
						}
						isBoolean = false;
						listview.onRefreshComplete();
					}

				});
	}
	/***下拉刷新***/
	public void refAllAnswerData() {
		String url = HttpURLString.ALLANSWER;
		String updata_time = "0";
		try {
			url = MessageFormat.format(url, updata_time == null ? ""
					: URLEncoder.encode(updata_time, "UTF-8"),
					answer_id == null ? "" : URLEncoder
							.encode(answer_id, "UTF-8"),
							"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(this, url);
		refHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listview.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							ArrayList<Comment> templist = AnalysisJsonUtil.getAllAnswerComment(responseInfo.result);
							if (templist != null && templist.size() != 0) {
								isOver = false;
								Allcommentdata.clear();
								// The first notify shows the list cleared before the new rows are
								// added and notified again.
								adapter.notifyDataSetChanged();
								Allcommentdata.addAll(templist);
								adapter.notifyDataSetChanged();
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
	 * Renders each Comment as one rich TextView line built from HTML, with clickable nicknames and
	 * emoticon images.
	 */
	class MyAllAnswerAdaptet extends BaseAdapter{
		ArrayList<Comment>allcommentdata;
		public MyAllAnswerAdaptet(ArrayList<Comment> allcommentdata){
			this.allcommentdata =allcommentdata;
		}
		@Override
		public int getCount() {
			return allcommentdata.size() ;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Comment, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given, so every field below is set again for
			// each position.
			if(convertView ==null){
				convertView =LayoutInflater.from(AllAnswerComment.this).inflate(R.layout.item_item,null);
			}
			TextView comment_to_comment = (TextView) convertView.findViewById(R.id.comment_to_comment);
			Typeface typeface = Typeface.create("微软雅黑", Typeface.BOLD);
			comment_to_comment.setTypeface(typeface);
			comment_to_comment.setTextSize(18);
			StringBuffer text = new StringBuffer();
			// Nicknames are HTML-escaped so characters such as "<" or "&" cannot break the markup
			// built below.
			String nickname = encodeHtml(allcommentdata.get(position).nickname);
			
			// A parent id of "0" means a top-level comment, shown as "nick:". Any other value
			// renders "nick回复parentNick:".
			if(allcommentdata.get(position).parent_comment_id.equals("0")){
				// The tag carries answer_id, the nickname without spaces and comment_id, separated
				// by "---". Removing spaces keeps the whole tag name one token for the HTML
				// parser.
				String jsonStr=allcommentdata.get(position).answer_id+"---"
						+String.valueOf(nickname).replace(" ", "")+"---"
						+allcommentdata.get(position).comment_id;
				text.append("<"+"user---"+jsonStr+">"+"<font color=#93A6BC>"+nickname+"</font>"+"</"+"user---"+jsonStr+">");
				text.append(":");
			}else{
				String jsonStr=allcommentdata.get(position).answer_id+"---"
						+String.valueOf(nickname).replace(" ", "")+"---"
						+allcommentdata.get(position).comment_id;
				// The empty <bb> tag goes to uTagHandler, which ignores it because its name lacks
				// "user".
				text.append("<bb></bb>"+"<"+"user---"+jsonStr+">"+"<font color=#93A6BC>"+nickname+"</font>"+"</"+"user---"+jsonStr+">");
				text.append("回复");
				String parentNickname = encodeHtml(allcommentdata.get(position).parent_comment_nickname);
				// The parent nickname's tag also carries this row's comment_id, so clicking either
				// name replies to this row's comment.
				String jsonStr1=allcommentdata.get(position).answer_id+"---"
						+String.valueOf(parentNickname).replace(" ", "")+"---"
						+allcommentdata.get(position).comment_id;
				text.append("<"+"user---"+jsonStr1+">"+"<font color=#93A6BC>"+parentNickname+"</font>"+"</"+"user---"+jsonStr1+">");
				text.append(":");
			}
			// The escaped content is passed through BitmapUtil.replaceFaceImg with the emoticon
			// pattern before it is appended after the names.
			text.append(BitmapUtil.replaceFaceImg(AllAnswerComment.this, encodeHtml(allcommentdata.get(position).comment_content), ActivityUtil.biaoqing_zhengze));
			// Html.fromHtml sends img sources to imageGetter and the custom user tags to
			// uTagHandler.
			comment_to_comment.setText(Html.fromHtml(text.toString(), imageGetter, uTagHandler));
			// LinkMovementMethod is required for the GameSpan clicks to reach their onClick.
			comment_to_comment.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}
		
		private String encodeHtml(String value) {
			return value == null ? null : TextUtils.htmlEncode(value);
		}
		
	};
	/**
	 * 按资源id加载表情图片
	 * */
	final Html.ImageGetter imageGetter=new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			// Expects each img source to be a numeric drawable resource id. Any other source makes
			// parseInt throw.
			int rId=Integer.parseInt(source);
			Drawable drawable=getResources().getDrawable(rId);
			// Without bounds the drawable would have zero size and would not appear in the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	/**
	 * 给文字添加点击事件
	 * 
	 * */
    public class UserTagHandler implements Html.TagHandler{

		/**
		 * A single handler instance is shared by all rows. startIndex is set by an opening tag and
		 * read by the next closing tag, so user tags must not be nested.
		 */
		private int startIndex=0;  
        private int stopIndex=0;
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			// Any tag whose name contains "user" is handled. All other unknown tags are ignored.
			if(tag.contains("user")){
				if(opening){
					startGame(tag, output, xmlReader);
				}else{
					endGame(tag, output, xmlReader);
				}
			}
		}
		
		public void startGame(String tag, Editable output, XMLReader xmlReader){
			
			// Records where the tagged text begins in the output being built.
			startIndex=output.length();
		}
		
		public void endGame(String tag, Editable output, XMLReader xmlReader){
			
			stopIndex=output.length();
			// Wraps the text between the tags in a GameSpan that holds the full tag name, so the
			// click can read the ids from it.
			output.setSpan(new GameSpan(tag), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
    }  
    
    UserTagHandler uTagHandler=new UserTagHandler();
    
	private class GameSpan extends ClickableSpan implements View.OnClickListener {

		private String mUrl;

		GameSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View v) {
			// Splits the tag name on "---". "user---12---Amy---345" gives ["user", "12", "Amy",
			// "345"], so index 1 is the answer id for rows built in getView.
			String[] jsonStr = mUrl.split("---");
			// Index 1 equal to "article", "activity", "user" or "product" opens that detail screen
			// with index 2 as its id.
			if ("article".equals(jsonStr[1])) {
				Intent intent =new Intent(AllAnswerComment.this,ArticalDetailActivity.class);
				intent.putExtra("aid", jsonStr[2]);
				startActivity(intent);
			}else if ("activity".equals(jsonStr[1]))  {
				Intent intent =new Intent(AllAnswerComment.this,ActivityDetailActivity.class);
				intent.putExtra("activityID", jsonStr[2]);
				startActivity(intent);
			}else if ("user".equals(jsonStr[1])) {
				Intent intent =new Intent(AllAnswerComment.this,UserPerHomePageActivity.class);
				intent.putExtra("otheruid", jsonStr[2]);
				startActivity(intent);
			}else if ("product".equals(jsonStr[1])) {
				Intent intent =new Intent(AllAnswerComment.this,ProductDetail.class);
				intent.putExtra("product_id", jsonStr[2]);
				startActivity(intent);
			}else {
				// For "user---12---Amy---345" this sets answer_id "12", comment_nickname "Amy" and
				// comment_id "345", which postComment then uses as the parent.
				answer_id =jsonStr[1]; 
				comment_nickname =jsonStr[2];
				comment_id =jsonStr[3];
				// The stored uid is read again here so a login that happened after onCreate is
				// seen.
				uid =PreferenceUtil.getAgency(AllAnswerComment.this).getShared(AllAnswerComment.this,"login_userid", "");
				if(uid !=null && !"".equals(uid)){
					//评论
					btnSend.setTag("pinglun");
					// Clicking a nickname while the bar is open closes it. Otherwise the bar opens
					// empty with a "回复" hint and takes focus, which brings up the keyboard.
					if (inputLayout.isShown()) {
						inputEt.clearFocus();
						inputLayout.setVisibility(View.GONE);
					} else {
						inputEt.setText("");
						inputLayout.setVisibility(View.VISIBLE);
						inputEt.setHint("回复"+comment_nickname);
						inputEt.requestFocus();
					}
				}else{
					// Without a stored uid, a click opens the login screen instead of the reply
					// bar.
					Intent intent =new Intent(AllAnswerComment.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
			
		}
		// 去掉默认的下划线
		@Override 
		public void updateDrawState(TextPaint ds) {
			// Because this override skips super, neither the underline nor ClickableSpan's link
			// color is applied, so the <font> color set in getView stays visible.
			ds.setUnderlineText(false);
		}
		
	};
	/**
	 * Moves the focused indicator dot and fills the grid of the selected page on pages 1 to 5.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				// Page 0's grid was already filled in initExpressionViewPager, so this case only
				// updates the dots.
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

				// Every time page 1 is selected, its 28-item adapter and click listener are built
				// again.
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(AllAnswerComment.this, listItems, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				
				gView2.setAdapter(simpleAdapter);
				
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages1[position%expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames1[position]);
						// "[b27]" plays the delete-key role on this page, as "[a27]" does on page
						// 0.
						if (spannableString.toString().equals("[b27]")) {
							Utils.delEditText(inputEt);
						}else{
							spannableString.setSpan(imageSpan, 0, expressionImageNames1[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
				
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(AllAnswerComment.this, listItems2, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter2);
				
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages2[position%expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames2[position]);
						// "[c27]" is this page's delete cell.
						if (spannableString.toString().equals("[c27]")) {
							Utils.delEditText(inputEt);
						}else{
							spannableString.setSpan(imageSpan, 0, expressionImageNames2[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
				
				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages3[i]);
					listItems3.add(listItem);
				}
				SimpleAdapter simpleAdapter3 = new SimpleAdapter(AllAnswerComment.this, listItems3, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView4.setAdapter(simpleAdapter3);
				
				gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages3[position%expressionImages3.length]);
						ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames3[position]);
						// "[d27]" is this page's delete cell.
						if (spannableString.toString().equals("[d27]")) {
							Utils.delEditText(inputEt);
						}else{
							spannableString.setSpan(imageSpan, 0, expressionImageNames3[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages4[i]);
					listItems4.add(listItem);
				}
				SimpleAdapter simpleAdapter4 = new SimpleAdapter(AllAnswerComment.this, listItems4, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView5.setAdapter(simpleAdapter4);
				
				gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages4[position%expressionImages4.length]);
						ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames4[position]);
						// "[e27]" is this page's delete cell.
						if (spannableString.toString().equals("[e27]")) {
							Utils.delEditText(inputEt);
						}else{
							spannableString.setSpan(imageSpan, 0, expressionImageNames4[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
				// The last page holds 20 emoticons instead of 28, so expressionImages5 needs only
				// 20 entries.
				for (int i = 0; i < 20; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages5[i]);
					listItems5.add(listItem);
				}
				SimpleAdapter simpleAdapter5 = new SimpleAdapter(AllAnswerComment.this, listItems5, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView6.setAdapter(simpleAdapter5);
				
				gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages5[position%expressionImages5.length]);
						ImageSpan imageSpan = new ImageSpan(AllAnswerComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames5[position]);
						// On this page the delete cell is "[f19]", in line with its 20 cells.
						if (spannableString.toString().equals("[f19]")) {
							Utils.delEditText(inputEt);
						}else{
							spannableString.setSpan(imageSpan, 0, expressionImageNames5[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}
				});
				break;

			default:
				break;
			}
		}

	}

	
}
