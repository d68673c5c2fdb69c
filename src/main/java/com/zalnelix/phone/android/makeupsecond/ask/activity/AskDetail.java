/*
 * Shows one question with its answers and nested replies, and lets the user post replies with
 * emoji and toggle zan on answers. onCreate wires the views and starts two requests:
 * questionDetailHttp fills the header from a QuestionListBean, and loadComments pages
 * AnswerListBean items into the shared comments list that backs AskCommentListAdapter. All rich
 * text goes through mention tagging, BitmapUtil.replaceFaceImg and Html.fromHtml with imageGetter
 * and uTagHandler, whose GameSpan taps either open another screen or arm a reply by setting
 * answer_id and comment_id. postComment sends the input box text with those ids and then reloads
 * from offset 0. Zan for logged-in users goes through setZan and the server; without login it is
 * kept per answer in the local unloginzan table and read back while rows are drawn.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalPhotoActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AnswerListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.CommentList;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Reads question_id from its intent to load anything; answer_id, from, from_uid, from_nickname and
 * isReply are optional extras read by getIntentInfo.
 */
public class AskDetail extends BaseActivity {

	/**
	 * 登录界面请求
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;

	/**
	 * Request code for AskWriteQuestion; onActivityResult reloads the list whenever this code
	 * comes back, whatever the result code is.
	 */
	public static final int ASK_QUESTION = 3021;// 发表问题成功标记
	private String articalId;
	ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * Null until questionDetailHttp parses a response; askButtonClick returns early while it is
	 * null, and initView and contentImg read it only after it is set.
	 */
	QuestionListBean questionBean = null;
	@ViewInject(R.id.askbutton)
	Button askbutton;
	@ViewInject(R.id.commentlist)
	ListView commentlist;
	/**
	 * Login id from PreferenceUtil, empty when logged out. It is re-read in onResume and in the
	 * click handlers so a login made on another screen takes effect, and it is encoded into every
	 * request URL.
	 */
	String uid = null;
	String question_id = null;
	/**
	 * When equal to "activity", initTitle changes the label of askbutton.
	 */
	String from = null;

	EditText inputEt;
	Button btnSend;
	LinearLayout inputLayout;

	/**
	 * Six emoji image arrays copied from Expressions by initExpression; index i of each image
	 * array pairs with index i of the name array of the same number.
	 */
	private int[] expressionImages;
	private int[] expressionImages1;
	private int[] expressionImages2;
	private int[] expressionImages3;
	private int[] expressionImages4;
	private int[] expressionImages5;
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private String[] expressionImageNames3;
	private String[] expressionImageNames4;
	private String[] expressionImageNames5;
	/**
	 * The six grid pages of the emoji ViewPager, in page order; the PagerAdapter hands these same
	 * objects back as its page keys.
	 */
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private GridView gView6;
	private ViewPager viewPager;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ImageView page5;
	String userone_commentID = "";
	String userone_answerID = "";
	String userone_nickname = "";
	/**
	 * Answer that the next postComment attaches to. It starts from the intent, is set by tapping
	 * an answer's comment icon or count or a reply tag, and postComment clears it once it has been
	 * added to the request.
	 */
	public String answer_id = "";
	String comment_nickname = "";
	/**
	 * Parent comment for the next post. It is null at start, so the first post leaves
	 * parent_comment_id out; after a send it becomes an empty string, which is then sent as an
	 * empty parent id rather than omitted.
	 */
	String comment_id;
	@ViewInject(R.id.biaoqing_button)
	Button biaoqing_button;

	/**
	 * Taken from the intent; while true, every successful loadComments opens the input box through
	 * doRepley.
	 */
	boolean isReply = false;
	String from_uid = "";
	String from_nickname = "";
	private int currentReplyIndex = -1;
	/**
	 * Backing list handed to the ArrayAdapter in AskCommentListAdapter, so loadComments, setZan
	 * and onActivityResult change it in place and then call notifyDataSetChanged to redraw.
	 */
	private List<AnswerListBean> comments = new ArrayList<AnswerListBean>();

	/**
	 * List footer whose progress bar visibility doubles as the busy flag read by isLoadingMore.
	 */
	private LinearLayout loadmoreLayout;// 更多布局
	private boolean hasMoreData;// 数据列表是否还有数据
	private boolean inited;
	/**
	 * False while a setZan request is in flight, so repeated taps on one answer do not send
	 * overlapping requests.
	 */
	boolean canZan = true;// 是否可以点赞

	/**
	 * Nine header slots for the question's attached pictures, filled in order by contentImg and
	 * left hidden when unused.
	 */
	@ViewInject(R.id.imageView1)
	ImageView imageView1;
	@ViewInject(R.id.imageView2)
	ImageView imageView2;
	@ViewInject(R.id.imageView3)
	ImageView imageView3;
	@ViewInject(R.id.imageView4)
	ImageView imageView4;
	@ViewInject(R.id.imageView5)
	ImageView imageView5;
	@ViewInject(R.id.imageView6)
	ImageView imageView6;
	@ViewInject(R.id.imageView7)
	ImageView imageView7;
	@ViewInject(R.id.imageView8)
	ImageView imageView8;
	@ViewInject(R.id.imageView9)
	ImageView imageView9;

	/**
	 * Order matters here: inputEt and btnSend are looked up before injection because initTitle
	 * attaches listeners to inputEt; ViewUtils.inject must run before initTitle, initButton and
	 * initComment, which use the injected askbutton and commentlist; getIntentInfo must come
	 * before initTitle and the requests, which read from, question_id and answer_id;
	 * initBitmapUtil must come before any row or header draws an image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_detail);

		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		inputEt = (EditText) findViewById(R.id.input_et);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out send goes to the login screen with REQUEST_CODE_LOGIN instead of
				// posting anything.
				if (!UserService.getService().isLogin(getApplicationContext())) {
					requestLogin();
					return;
				}

				String content = inputEt.getText().toString().trim();
				// Whitespace-only input counts as empty after trim, so a toast asks for text and
				// nothing is sent.
				if ("".equals(content)) {
					MUToast.makeText(AskDetail.this,
							R.string.input_comment_hint, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				inputEt.clearFocus();
				// The reply target is consumed by this post: comment_id is reset so a later plain
				// comment is not sent under the same parent comment id.
				postComment(comment_id, content, true);
				comment_id = "";
			}
		});
		uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
				AskDetail.this, "login_userid", "");
		ViewUtils.inject(this);

		getIntentInfo();
		initTitle();
		initBitmapUtil();
		initButton();
		initComment();
		initExpression();
		questionDetailHttp();
		touchInput();
		loadComments(true, null);
	}

	/**
	 * The dialog is shown before its window content is set, so the custom layout replaces the
	 * default dialog content; the transparent ColorDrawable removes the frame around it. OK opens
	 * JifenRule and closes the dialog, cancel only closes it.
	 */
	private void showJifenDialog() {
		final Dialog jifenDialog = new Dialog(this);
		jifenDialog.show();
		Window window = jifenDialog.getWindow();
		// 去除文本框四个角的空白
		window.setBackgroundDrawable(new ColorDrawable(0));
		// 将布局载入屏幕
		window.setContentView(R.layout.jifendialog_layout);

		// 获取两个按钮
		Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);

		// 两个按钮的点击事件
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskDetail.this, JifenRule.class);
				startActivity(intent);
				jifenDialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jifenDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// An unfinished post is cancelled so its callbacks do not dismiss the HUD or toast on a
		// finished activity.
		if (postCommentHandler != null) {
			postCommentHandler.cancel();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open input box and consumes the key; with the box already closed
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inputLayout.getVisibility() == View.VISIBLE) {
				inputLayout.setVisibility(View.GONE);
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Touching the input switches from the emoji panel to the keyboard: the keyboard is shown, the
	 * pager hidden and the emoji button icon restored. Returning false leaves the touch to the
	 * EditText so cursor placement still works.
	 */
	public void touchInput() {
		inputEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Utils.KeyBoardIsShow(AskDetail.this, AskDetail.this, inputEt,
						true);
				viewPager.setVisibility(View.GONE);
				biaoqing_button.setBackgroundResource(R.drawable.biaoqing);
				return false;
			}
		});
	}

	// 加载表情
	@OnClick(R.id.biaoqing_button)
	public void fellButtonClick(View view) {
		if (page_select.getVisibility() == View.VISIBLE) {
			page_select.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			biaoqing_button.setBackgroundResource(R.drawable.biaoqing);

			Utils.KeyBoardIsShow(AskDetail.this, AskDetail.this, inputEt, true);
		} else {
			page_select.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			biaoqing_button.setBackgroundResource(R.drawable.keyboard);
			Utils.KeyBoardIsShow(AskDetail.this, AskDetail.this, inputEt, false);
			inputEt.requestFocus();
		}

	}

	/**
	 * Row holding the page0 to page5 indicators; its visibility is also the state read by
	 * fellButtonClick.
	 */
	@ViewInject(R.id.page_select)
	LinearLayout page_select;

	/**
	 * Copies the image and name arrays from Expressions and finds the indicators and the pager;
	 * both must be in place before initExpressionViewPager attaches the adapter and page listener.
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
	 * Builds six grid pages but fills only the first one here; GuidePageChangeListener fills pages
	 * 1 to 5 when they are selected.
	 */
	private void initExpressionViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);

		// 生成28个表情的gridview
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Page 0 has 28 cells, one per image, so expressionImages must hold at least 28 entries.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking an emoji inserts its name text with an ImageSpan over the whole name, so
				// the box shows the picture while getText still returns the name, which is what
				// postComment sends.
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[position % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(AskDetail.this, bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position]);
				// Choosing the page's reserved name calls Utils.delEditText on the input instead
				// of inserting anything.
				if (spannableString.toString().equals("[a27]")) {
					Utils.delEditText(inputEt);
				} else {
					spannableString.setSpan(imageSpan, 0,
							expressionImageNames[position].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
		// Pages are the prebuilt grids: instantiateItem adds the grid and returns it as its key,
		// so isViewFromObject is an identity check, and destroyItem removes that same grid so it
		// can be added again when the user pages back.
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

		// The page listener is what fills pages 1 to 5, so it must be attached here for those
		// pages to show anything.
		viewPager.setAdapter(mPagerAdapter);
		viewPager
				.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Renders the nested replies under one answer, one TextView per reply, with name spans that
	 * arm a reply when tapped.
	 */
	class ItemlistAdaptet extends BaseAdapter {

		public CommentList[] commentlist;

		public ItemlistAdaptet(CommentList[] commentlist) {
			super();
			this.commentlist = commentlist;
		}

		@Override
		public int getCount() {
			// Shows at most 10 replies: 4 gives 4 rows and 15 gives 10. The see-all button in
			// AskCommentListAdapter appears when count_comment exceeds 10, covering the rest.
			return commentlist.length <= 10 ? commentlist.length : 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// 加载布局文件
			View view = LayoutInflater.from(AskDetail.this).inflate(
					R.layout.item_item, null);
			// A new row is inflated on every call; convertView is not reused here.
			TextView comment_to_comment = (TextView) view
					.findViewById(R.id.comment_to_comment);
			Typeface typeface = Typeface.create("微软雅黑", Typeface.BOLD);
			comment_to_comment.setTypeface(typeface);
			comment_to_comment.setTextSize(12);

			// 标签格式：answer_id---昵称---comment_id，点击后由GameSpan解析
			StringBuffer s = new StringBuffer();
			// A reply with parent_comment_id "0" renders as nickname followed by a colon. Each
			// name is wrapped in a custom tag named user---answer_id---nickname---comment_id, with
			// spaces stripped from the nickname because a space would end the tag name. For answer
			// 5, nickname "a b" and comment 7 the tag is user---5---ab---7, which GameSpan splits
			// back into answer 5, nickname ab and comment 7.
			if (commentlist[position].parent_comment_id.equals("0")) {
				String tagStr = commentlist[position].answer_id + "---"
						+ String.valueOf(commentlist[position].nickname).replace(" ", "") + "---"
						+ commentlist[position].comment_id;
				s.append("<user---" + tagStr + "><font color=#93A6BC>"
						+ commentlist[position].nickname + "</font></user---"
						+ tagStr + ">");

				s.append(":");
			} else {
				String tagStr = commentlist[position].answer_id + "---"
						+ String.valueOf(commentlist[position].nickname).replace(" ", "") + "---"
						+ commentlist[position].comment_id;
				// A nested reply shows both names around a fixed word. The bb tag does not contain
				// "user", so UserTagHandler ignores it. The parent's name tag still carries this
				// reply's own comment_id, so tapping either name posts under this reply, addressed
				// to the tapped nickname.
				s.append("<bb></bb><user---" + tagStr
						+ "><font color=#93A6BC>"
						+ commentlist[position].nickname + "</font></user---"
						+ tagStr + ">");

				s.append("回复");

				tagStr = commentlist[position].answer_id + "---"
						+ String.valueOf(commentlist[position].parent_comment_nickname).replace(" ", "") + "---"
						+ commentlist[position].comment_id;
				s.append("<user---" + tagStr + "><font color=#93A6BC>"
						+ commentlist[position].parent_comment_nickname
						+ "</font></user---" + tagStr + ">");

				s.append(":");
			}
			// Newlines become <br/> first because HTML parsing would collapse them; the text then
			// goes through BitmapUtil.replaceFaceImg with the ActivityUtil.biaoqing_zhengze
			// pattern.
			s.append(BitmapUtil.replaceFaceImg(AskDetail.this,
					commentlist[position].comment_content.replace("\n", "<br/>"),
					ActivityUtil.biaoqing_zhengze));
			// imageGetter supplies drawables for img sources through BitmapUtil.getFaceDrawable,
			// and uTagHandler turns the user tags into clickable GameSpan ranges.
			comment_to_comment.setText(Html.fromHtml(s.toString(),
					imageGetter, uTagHandler));

			// LinkMovementMethod is what delivers taps to the spans, but setting it makes the
			// TextView focusable; clearing focusable afterwards keeps the surrounding list row
			// from losing touch handling to it.
			comment_to_comment.setMovementMethod(new LinkMovementMethod());
			comment_to_comment.setFocusable(false);

			return view;
		}

	}

	/**
	 * Moves the focused indicator to the selected page and, for pages 1 to 5, builds that page's
	 * grid adapter and click handler. The grid is rebuilt each time its page is selected, so
	 * returning to a page gives the same content again.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0's grid was filled in initExpressionViewPager, so this case only updates the
			// indicators.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				break;

			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// Page 1 follows the same pattern as page 0: 28 cells from expressionImages1,
				// names from expressionImageNames1 and its own reserved name for deletion.
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems2.add(listItem);
				}

				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						AskDetail.this, listItems2, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });

				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages1[position
												% expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(AskDetail.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[position]);
						if (spannableString.toString().equals("[b27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames1[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}
				});
				break;

			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// Page 2 uses expressionImages2 and expressionImageNames2, again 28 cells.
				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems3.add(listItem);
				}

				SimpleAdapter simpleAdapter3 = new SimpleAdapter(
						AskDetail.this, listItems3, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });

				gView3.setAdapter(simpleAdapter3);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages2[position
												% expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(AskDetail.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames2[position]);
						if (spannableString.toString().equals("[c27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames2[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}
				});
				break;

			case 3:
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// Page 3 uses expressionImages3 and expressionImageNames3, again 28 cells.
				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages3[i]);
					listItems4.add(listItem);
				}

				SimpleAdapter simpleAdapter4 = new SimpleAdapter(
						AskDetail.this, listItems4, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });

				gView4.setAdapter(simpleAdapter4);
				gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages3[position
												% expressionImages3.length]);
						ImageSpan imageSpan = new ImageSpan(AskDetail.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames3[position]);
						if (spannableString.toString().equals("[d27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames3[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}
				});
				break;

			case 4:
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// Page 4 uses expressionImages4 and expressionImageNames4, again 28 cells.
				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages4[i]);
					listItems5.add(listItem);
				}

				SimpleAdapter simpleAdapter5 = new SimpleAdapter(
						AskDetail.this, listItems5, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });

				gView5.setAdapter(simpleAdapter5);
				gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages4[position
												% expressionImages4.length]);
						ImageSpan imageSpan = new ImageSpan(AskDetail.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames4[position]);
						if (spannableString.toString().equals("[e27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames4[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}
				});
				break;
			case 5:
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// The last page has only 20 cells, so expressionImages5 needs at least 20 entries
				// and its reserved deletion name differs from those of the 28-cell pages.
				List<Map<String, Object>> listItems6 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 20; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages5[i]);
					listItems6.add(listItem);
				}

				SimpleAdapter simpleAdapter6 = new SimpleAdapter(
						AskDetail.this, listItems6, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });

				gView6.setAdapter(simpleAdapter6);
				gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages5[position
												% expressionImages5.length]);
						ImageSpan imageSpan = new ImageSpan(AskDetail.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames5[position]);
						if (spannableString.toString().equals("[f19]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames5[position].length(),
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
	 * Reads the busy state from the footer progress bar, which setLoadingMore and resetLoadingMore
	 * toggle; with no footer it reports not loading.
	 */
	private boolean isLoadingMore() {

		boolean loadingMore = false;
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			if (pb.getVisibility() == View.VISIBLE) {
				loadingMore = true;
			} else {
				loadingMore = false;
			}
		}
		return loadingMore;
	}

	/**
	 * Shows the footer spinner and loading text; called from loadComments' onStart.
	 */
	private void setLoadingMore() {
		if (loadmoreLayout != null) {
			((ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar))
					.setVisibility(View.VISIBLE);
			((TextView) loadmoreLayout.findViewById(R.id.loadmore_text))
					.setText(R.string.loadingmore);
		}
	}

	/**
	 * Hides the footer spinner and restores the load-more text; called from both loadComments
	 * callbacks.
	 */
	private void resetLoadingMore() {
		if (loadmoreLayout != null) {
			((ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar))
					.setVisibility(View.GONE);
			((TextView) loadmoreLayout.findViewById(R.id.loadmore_text))
					.setText(R.string.loadmore);
		}
	}

	/**
	 * The footer is added before setAdapter because older ListView versions accept footers only
	 * before an adapter is set.
	 */
	private void initComment() {

		listAdapter = new AskCommentListAdapter(AskDetail.this);
		loadmoreLayout = (LinearLayout) LayoutInflater.from(AskDetail.this)
				.inflate(R.layout.common_loadmore_layout, null, false);
		loadmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer loads the next page from offset comments.size() unless the
				// spinner shows a load in progress.
				if (!isLoadingMore()) {
					loadComments(false, null);
				}
			}
		});

		commentlist.addFooterView(loadmoreLayout);
		commentlist.setAdapter(listAdapter);

		commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so the check passes when the footer is on screen:
				// with 10 answers the count is 11 and the last visible position must be 10.
				// commentLoad stops a second request while one is running.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!commentLoad) {
						loadComments(false, null);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private AskCommentListAdapter listAdapter;

	/**
	 * For a logged-in user this toggles the input box: an open box is closed, a closed one opens
	 * with a hint built from nickname. A logged-out user gets a plain startActivity to login, so
	 * no result comes back here.
	 */
	public void answerUser(String nickname) {
		uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
				AskDetail.this, "login_userid", "");
		if (uid != null && !"".equals(uid)) {
			btnSend.setTag("pinglun");

			if (inputLayout.isShown()) {
				inputEt.clearFocus();
				inputLayout.setVisibility(View.GONE);
			} else {
				inputLayout.setVisibility(View.VISIBLE);
				inputEt.setHint("回复" + nickname + ": ");
				inputEt.requestFocus();
			}
		} else {
			Intent intent = new Intent(AskDetail.this,
					UserLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Login with a request code; onActivityResult acts only on ASK_QUESTION, so the refreshed uid
	 * is picked up in onResume.
	 */
	private void requestLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Created on the first post and reused for later ones.
	 */
	private ProgressHUD hud;

	/**
	 * Latest post request; postComment cancels an earlier one before sending, and the HUD cancel
	 * listener and onDestroy cancel it too.
	 */
	private HttpHandler<String> postCommentHandler;

	/**
	 * The body's comment_content is read again from inputEt, not from the comment parameter. On
	 * code "0" with showView, the input is cleared and hidden and the list reloads from start "0",
	 * replacing comments; any other code shows the failure toast. An empty or "noresult" body only
	 * dismisses the HUD.
	 */
	private void postComment(String comment_id, String comment,
			final boolean showView) {
		if (postCommentHandler != null) {
			postCommentHandler.cancel(true);
		}

		String url = HttpURLString.COMMETN_TO_ANSWER;
		// 20 * 1000 ms timeout for the HttpUtils client.
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter(
				"uid",
				com.zalnelix.phone.android.makeupsecond.user.action.UserService
						.getService().getCurrentUid(this));
		params.addBodyParameter("answer_id", answer_id);
		String content = inputEt.getText().toString().trim();
		Log.d("mytest", "parent_comment_id" + comment_id);
		// parent_comment_id is left out only when comment_id is null; an empty string is still
		// sent as a value.
		if (comment_id != null)
			params.addBodyParameter("parent_comment_id", comment_id);
		// answer_id is cleared right after it is added, so each answer target applies to exactly
		// one post.
		answer_id = "";
		params.addBodyParameter("comment_content", content);

		Log.d("mytest", "parent_comment_id" + comment_id + "answer_id"
				+ answer_id + "comment_content" + content);
		url = StringUtil.addUrlVersion(this, url);
		postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						// The cancel listener cancels the running request and dismisses the HUD,
						// so backing out of the HUD abandons the post.
						if (hud == null) {
							hud = ProgressHUD.show(AskDetail.this, "", true,
									true, new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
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
					public void onFailure(HttpException error, String message) {

						Log.d("mytest", "HttpException" + error + ",,,,"
								+ message);
						hud.dismiss();
						MUToast.makeText(AskDetail.this,
								R.string.post_comment_fail, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("mytest", "result" + response.result);
						hud.dismiss();
						if (response.result != null
								&& !"".equals(response.result)
								&& !"noresult"
										.equalsIgnoreCase(response.result)) {
							try {
								JSONObject jsons = new JSONObject(
										response.result);
								String code = jsons.getString("code");
								if ("0".equals(code)) {
									if (showView) {
										hud.dismiss();
										onPostCommentSuccess();
										loadComments(true, "0");
										MUToast.makeText(AskDetail.this,
												R.string.post_comment_success,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									MUToast.makeText(AskDetail.this,
											R.string.post_comment_fail,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// A malformed JSON body is only logged: the HUD is already gone
								// and no toast appears.
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Logged-out zan for answer aid. The URL template is filled with encoded aid, uid and an empty
	 * third argument, a null or empty value becoming "". On a reply whose code is not "-1", the
	 * unloginzan row for aid is inserted or updated with isZan and the server's data.count_favor,
	 * then listAdapter.refresh rereads the table and redraws. Network failures change nothing.
	 */
	public void doUnLoginLike(String aid, final int isZan) {
		String url = HttpURLString.ASK_UNLOGIN_ZAN;

		try {
			// MessageFormat fills placeholders {0}, {1} and {2} in order; UTF-8 is always
			// supported, so the encoding catch keeps the unformatted template only in theory.
			url = MessageFormat.format(url, "".equals(aid) || null == aid ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					"".equals(uid) || null == uid ? "" : URLEncoder.encode(uid,
							"UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20 * 1000);
		// Cache expiry 0 keeps repeated GETs from being answered out of the xUtils response cache.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("askdebug", "zanyrl" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultinfo) {
				MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				Log.d("askdebug", "likesucess1");
				try {
					JSONObject jsons = new JSONObject(resultinfo.result);
					String code = jsons.getString("code");
					// data is read before the code check, so a body without a data object throws
					// JSONException and nothing is stored.
					JSONObject jsons1 = jsons.getJSONObject("data");
					if (!code.equals("-1")) {
						Cursor cu = sdb.rawQuery(
								"select * from unloginzan where artical_id=?",
								new String[] { aid });
						// No row yet for aid means insert, otherwise update; through this path the
						// table keeps one row per answer id.
						if (!cu.moveToFirst()) {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							Log.d("askdebug",
									"jsons.getString"
											+ jsons1.getString("count_favor"));
							cv.put("count_like",
									jsons1.getString("count_favor"));
							sdb.insert("unloginzan", null, cv);
							listAdapter.refresh();
						} else {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like",
									jsons1.getString("count_favor"));
							Log.d("askdebug",
									"jsons.getString"
											+ jsons1.getString("count_favor"));
							sdb.update("unloginzan", cv, "artical_id=?",
									new String[] { aid });
							listAdapter.refresh();
						}
						cu.close();
						sdb.close();
						Log.d("askdebug", "likesucess2");
					}
				} catch (JSONException e) {
					Log.d("askdebug", "JSONException" + e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Counterpart of doUnLoginLike for removing the mark: the row for aid is only updated, never
	 * inserted, with the caller's isZan and the server count. The adapter is refreshed again after
	 * the try block, so a JSON error still redraws from the table.
	 */
	public void CancelUnLoginLike(String aid, final int isZan) {
		String url = HttpURLString.ASK_UNLOGIN_CANCEL;

		try {
			url = MessageFormat.format(url, "".equals(aid) || null == aid ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					"".equals(uid) || null == uid ? "" : URLEncoder.encode(uid,
							"UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("askdebug", "zanyrl" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultinfo) {
				MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				try {
					JSONObject jsons = new JSONObject(resultinfo.result);
					String code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					if (!code.equals("-1")) {
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						cv.put("count_like", jsons1.getString("count_favor"));
						Log.d("askdebug",
								"jsons.getString"
										+ jsons1.getString("count_favor"));
						sdb.update("unloginzan", cv, "artical_id=?",
								new String[] { aid });
						listAdapter.refresh();
						sdb.close();
						Log.d("askdebug", "cancelsucess");
					}
				} catch (JSONException e) {
					Log.d("askdebug", "JSONException" + e);
					e.printStackTrace();
				}
				listAdapter.refresh();
				sdb.close();
			}
		});
	}

	/**
	 * Database handle shared by the two logged-out callbacks; each opens it again before use and
	 * closes it afterwards.
	 */
	SQLiteDatabase sdb;

	/**
	 * Clears and hides the input after a successful post; the reload is started by the caller.
	 */
	private void onPostCommentSuccess() {
		inputEt.setText("");
		inputLayout.setVisibility(View.GONE);
	}

	@ViewInject(R.id.artical_author_avatar)
	ImageView artical_author_avatar;
	@ViewInject(R.id.artical_author)
	TextView artical_author;
	@ViewInject(R.id.artical_time)
	TextView artical_time;
	@ViewInject(R.id.artical_content)
	TextView artical_content;

	/**
	 * ArrayAdapter over comments, one row per answer with avatar, time, rich text, up to nine
	 * pictures, nested replies and zan controls. unloginlist caches the unloginzan table; it is
	 * loaded in the constructor and reloaded by refresh.
	 */
	class AskCommentListAdapter extends ArrayAdapter<AnswerListBean> {
		ArrayList<Unloginzan> unloginlist = new ArrayList<Unloginzan>();

		AskCommentListAdapter(Context context) {
			// The text view id is used only by ArrayAdapter's own getView, which this class
			// overrides.
			super(context, R.layout.ask_beauty_comment_item,
					R.id.comment_author_name, comments);

			MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb", null, 1);
			SQLiteDatabase sdb = mdb.getWritableDatabase();
			Cursor cu = sdb.rawQuery("select * from unloginzan", null);
			cu.moveToFirst();
			unloginlist.clear();
			// On an empty table moveToFirst leaves the cursor past the end, so the loop does not
			// run and unloginlist stays empty.
			while (!cu.isAfterLast()) {
				Unloginzan uz = new Unloginzan();
				uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
				uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
				uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
				Log.d("askdebug", "" + uz.aid + "," + "," + "," + "," + ""
						+ uz.iszan);

				unloginlist.add(uz);

				cu.moveToNext();
			}
			cu.close();
			sdb.close();

		}

		/**
		 * Rereads every unloginzan row and then calls notifyDataSetChanged, so rows redraw with
		 * the stored counts after a logged-out zan change.
		 */
		public void refresh() {
			MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb", null, 1);
			SQLiteDatabase sdb = mdb.getWritableDatabase();
			Cursor cu = sdb.rawQuery("select * from unloginzan", null);
			cu.moveToFirst();
			unloginlist.clear();
			while (!cu.isAfterLast()) {
				Unloginzan uz = new Unloginzan();
				uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
				uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
				Log.d("askdebug", "" + uz.aid + "," + "," + "," + "," + "," + ""
						+ uz.iszan);
				uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
				unloginlist.add(uz);

				cu.moveToNext();
			}
			cu.close();
			sdb.close();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final AnswerListBean comment;
			// Views are looked up once per inflated row and cached in a ViewHolder stored as the
			// tag; a recycled row reuses them.
			if (convertView == null) {
				convertView = LayoutInflater.from(AskDetail.this).inflate(
						R.layout.ask_beauty_comment_item, null);
				holder = new ViewHolder();
				holder.comment_author_avatar = (ImageView) convertView
						.findViewById(R.id.comment_author_avatar);
				holder.comment_author_name = (TextView) convertView
						.findViewById(R.id.comment_author_name);
				holder.comment_addtime = (TextView) convertView
						.findViewById(R.id.comment_addtime);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.comment_textview = (TextView) convertView
						.findViewById(R.id.comment_textView);
				holder.see_all_sanswer = (Button) convertView
						.findViewById(R.id.see_all_answer);
				holder.comment_imagaview = (ImageView) convertView
						.findViewById(R.id.comment_imageView);

				holder.answerlist = (MyListView) convertView
						.findViewById(R.id.item_listview);
				holder.answerlistback = (LinearLayout) convertView
						.findViewById(R.id.answerlist_back);
				holder.bg_bottom = convertView.findViewById(R.id.bg_bottom);
				holder.bg_top = convertView.findViewById(R.id.bg_top);

				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.imageView3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				holder.imageView4 = (ImageView) convertView
						.findViewById(R.id.imageView4);
				holder.imageView5 = (ImageView) convertView
						.findViewById(R.id.imageView5);
				holder.imageView6 = (ImageView) convertView
						.findViewById(R.id.imageView6);
				holder.imageView7 = (ImageView) convertView
						.findViewById(R.id.imageView7);
				holder.imageView8 = (ImageView) convertView
						.findViewById(R.id.imageView8);
				holder.imageView9 = (ImageView) convertView
						.findViewById(R.id.imageView9);
				// 点赞
				holder.zan_imageView = (ImageView) convertView
						.findViewById(R.id.zan_imageView);
				holder.zan_textView = (TextView) convertView
						.findViewById(R.id.zan_textView);
				holder.tuijian_layout = (RelativeLayout) convertView
						.findViewById(R.id.tuijian_layout);
				holder.zan_layout = (RelativeLayout) convertView
						.findViewById(R.id.zan_layout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 先全部隐藏，再去加载图片
			holder.imageView1.setVisibility(View.GONE);
			// Needed because a recycled row may still show the previous answer's pictures;
			// commentImg then reopens only the slots it fills.
			holder.imageView2.setVisibility(View.GONE);
			holder.imageView3.setVisibility(View.GONE);
			holder.imageView4.setVisibility(View.GONE);
			holder.imageView5.setVisibility(View.GONE);
			holder.imageView6.setVisibility(View.GONE);
			holder.imageView7.setVisibility(View.GONE);
			holder.imageView8.setVisibility(View.GONE);
			holder.imageView9.setVisibility(View.GONE);

			comment = getItem(position);
			// An answer without replies hides the reply block together with its top and bottom
			// backgrounds.
			if (comment.comment_list == null
					|| comment.comment_list.length == 0) {

				holder.answerlistback.setVisibility(View.GONE); // 背景色
				holder.bg_bottom.setVisibility(View.GONE);
				holder.bg_top.setVisibility(View.GONE);
			} else {
				holder.answerlistback.setVisibility(View.VISIBLE); // 背景色
				holder.bg_bottom.setVisibility(View.VISIBLE);
				holder.bg_top.setVisibility(View.VISIBLE);

				// count_comment must parse as an integer here. With 12 replies, 10 are listed by
				// ItemlistAdaptet and this button opens AllAnswerComment for all of them.
				if (Integer.parseInt(comment.count_comment) <= 10) {
					holder.see_all_sanswer.setVisibility(View.GONE);
				} else {
					holder.see_all_sanswer.setVisibility(View.VISIBLE);
				}

				// A new ItemlistAdaptet is set on every bind because the row may be recycled from
				// another answer.
				ItemlistAdaptet ila = new ItemlistAdaptet(comment.comment_list);
				holder.answerlist.setAdapter(ila);
			}

			// 显示推荐
			if (position == 0) {
				// Only row 0 can show tuijian_layout, and only when its count_favor is not "0";
				// every other row hides it, clearing state left over from recycling.
				if (!"0".equals(comment.count_favor)) {
					holder.tuijian_layout.setVisibility(View.VISIBLE);
				} else {
					holder.tuijian_layout.setVisibility(View.GONE);
				}
			} else {
				holder.tuijian_layout.setVisibility(View.GONE);
			}

			if (comment.author_info != null) {
				// The avatar loads with the loader's default options, and its tap opens the
				// author's home page by author_info.id.
				imageloader.displayImage(comment.author_info.avatar,
						holder.comment_author_avatar);
				holder.comment_author_name.setText(comment.author_info.nickname);

				holder.comment_author_avatar
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AskDetail.this,
										UserPerHomePageActivity.class);
								intent.putExtra("otheruid",
										comment.author_info.id);
								startActivity(intent);
							}
						});
			}

			if (comment.add_time != null) {
				// add_time is in seconds; multiplying by 1000 gives milliseconds for Date, so "90"
				// becomes 90000 ms.
				Date date = new Date(Long.parseLong(comment.add_time) * 1000);
				holder.comment_addtime
						.setText(DateUtils.getFormattedTimeInterval(date, false));
			}

			StringBuffer sb = new StringBuffer();
			// Answer text pipeline: newlines to <br/>, @mentions to user tags by showBiaoqing,
			// then replaceFaceImg, then Html.fromHtml with the shared image getter and tag
			// handler.
			String comment_content = comment.answer_content.replace("\n",
					"<br/>");
			String comment_content1 = showBiaoqing(comment_content, comment);
			sb.append(BitmapUtil.replaceFaceImg(AskDetail.this,
					comment_content1, ActivityUtil.biaoqing_zhengze));
			holder.comment_content.setText(Html.fromHtml(sb.toString(), imageGetter,
					uTagHandler));

			holder.comment_content.setMovementMethod(new LinkMovementMethod());
			holder.comment_content.setFocusable(false);

			// A null or "0" count shows "0".
			if (comment.count_comment != null
					&& !comment.count_comment.equals("0")) {
				holder.comment_textview.setText(comment.count_comment);
			} else {
				holder.comment_textview.setText("0");
			}

			commentImg(comment, holder);

			// Logged in: count and icon come from the server fields count_favor and
			// user_flag.is_favor, with "0" showing zan_no. Logged out: a local unloginzan row for
			// this answer overrides the server count; without a row, the server count shows with
			// zan_no.
			if (uid != null && !"".equals(uid)) {
				holder.zan_textView.setText(comment.count_favor);

				if (comment.user_flag != null) {
					if ("0".equals(comment.user_flag.is_favor)) {
						holder.zan_imageView.setImageResource(R.drawable.zan_no);
					} else {
						holder.zan_imageView.setImageResource(R.drawable.zan);
					}
				}
			} else {
				MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb", null, 1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery(
						"select * from unloginzan where artical_id=?",
						new String[] { comment.answer_id });
				if (cu.moveToFirst()) {
					Unloginzan uz = new Unloginzan();
					// If several rows match, the loop keeps the values of the last one.
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu
								.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					if (uz.iszan == 1) {
						holder.zan_imageView.setImageResource(R.drawable.zan);
						holder.zan_textView.setText(uz.count_like);
					} else {
						holder.zan_imageView
								.setImageResource(R.drawable.zan_no);
						holder.zan_textView.setText(uz.count_like);
					}

				} else {
					holder.zan_imageView.setImageResource(R.drawable.zan_no);
					holder.zan_textView.setText(comment.count_favor);
				}
				cu.close();
				sdb.close();
			}

			// uid is re-read at tap time. Logged in: unless a setZan is in flight, an EventHook
			// event is sent and setZan toggles on the server. Logged out: the local row decides
			// the direction; isZan 1 calls CancelUnLoginLike with 0, anything else or no row calls
			// doUnLoginLike with 1.
			holder.zan_imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", "");

					if (uid != null && !"".equals(uid)) {
						if (canZan) {
							EventHook
									.getInstance(AskDetail.this)
									.sendEventMsg(
											"问题详情-点赞",
											PreferenceUtil.getAgency(
													AskDetail.this).getShared(
													AskDetail.this,
													"login_userid",
													""), "");
							setZan(comment.answer_id, position);// 点赞
						}
					} else {
						MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb",
								null, 1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb
								.rawQuery(
										"select * from unloginzan where artical_id=?",
										new String[] { comment.answer_id });
						if (cu.moveToFirst()) {
							Unloginzan uz = new Unloginzan();
							while (!cu.isAfterLast()) {
								uz.aid = cu.getString(cu
										.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu
										.getString(cu
												.getColumnIndex("count_like"));
								cu.moveToNext();
							}
							if (uz.iszan == 1) {
								CancelUnLoginLike(comment.answer_id, 0);
							} else {
								doUnLoginLike(comment.answer_id, 1);
							}
						} else {
							doUnLoginLike(comment.answer_id, 1);
						}
						cu.close();
						sdb.close();
					}
				}
			});

			// Same handling as the icon, so tapping the count also toggles.
			holder.zan_textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", "");

					if (uid != null && !"".equals(uid)) {
						if (canZan) {
							EventHook
									.getInstance(AskDetail.this)
									.sendEventMsg(
											"问题详情-点赞",
											PreferenceUtil.getAgency(
													AskDetail.this).getShared(
													AskDetail.this,
													"login_userid",
													""), "");
							setZan(comment.answer_id, position);// 点赞
						}
					} else {
						MyDBHelper mdb = new MyDBHelper(AskDetail.this, "mydb",
								null, 1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb
								.rawQuery(
										"select * from unloginzan where artical_id=?",
										new String[] { comment.answer_id });
						if (cu.moveToFirst()) {
							Unloginzan uz = new Unloginzan();
							while (!cu.isAfterLast()) {
								uz.aid = cu.getString(cu
										.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu
										.getString(cu
												.getColumnIndex("count_like"));
								cu.moveToNext();
							}
							if (uz.iszan == 1) {
								CancelUnLoginLike(comment.answer_id, 0);
							} else {
								doUnLoginLike(comment.answer_id, 1);
							}
						} else {
							doUnLoginLike(comment.answer_id, 1);
						}
						cu.close();
						sdb.close();
					}

				}

			});

			// Sets answer_id for the next post and opens the input with the default hint; if the
			// box is already shown it only drops focus and resets the hint. Logged-out users are
			// sent to login.
			holder.comment_imagaview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer_id = comment.answer_id;

					uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", "");
					if (uid != null && !"".equals(uid)) {
						btnSend.setTag("pinglun");

						if (inputLayout.isShown()) {
							inputEt.clearFocus();
							inputEt.setHint(R.string.input_comment_hint);
						} else {
							inputLayout.setVisibility(View.VISIBLE);
							inputEt.setHint(R.string.input_comment_hint);
							inputEt.requestFocus();
						}
					} else {
						Intent intent = new Intent(AskDetail.this,
								UserLoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// Same target setup as the comment icon, but an already open box stays open and keeps
			// its current hint.
			holder.comment_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer_id = comment.answer_id;

					uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", "");
					if (uid != null && !"".equals(uid)) {
						btnSend.setTag("pinglun");

						if (inputLayout.isShown()) {
							inputEt.clearFocus();
							inputLayout.setVisibility(View.VISIBLE);
						} else {
							inputLayout.setVisibility(View.VISIBLE);
							inputEt.setHint(R.string.input_comment_hint);
							inputEt.requestFocus();
						}
					} else {
						Intent intent = new Intent(AskDetail.this,
								UserLoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// Opens AllAnswerComment for this answer, the only way to reach replies past the first
			// 10.
			holder.see_all_sanswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent to_Allcomment = new Intent(AskDetail.this,
							AllAnswerComment.class);
					to_Allcomment.putExtra("answer_id", comment.answer_id);
					startActivity(to_Allcomment);
				}
			});

			return convertView;
		}
	}
	
	
	// 加载问题具体信息
	public void questionDetailHttp() {
		// Fills the question URL template with encoded question_id, uid and an empty third
		// argument, then GETs it uncached. The loading views show from onStart until either
		// callback; only a successfully parsed bean reaches initView, so a failed or unparsable
		// reply leaves the header empty.
		String url = HttpURLString.QUESTION_DETAIL;
		try {
			url = MessageFormat.format(url,
					"".equals(question_id) || question_id == null ? ""
							: URLEncoder.encode(question_id, "UTF-8"),
					"".equals(uid) || null == uid ? "" : URLEncoder.encode(uid,
							"UTF-8"), "");
			Logger.i("问题详情地址： "+ url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "askdetailurl------>" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				artical_content_loading_rl.setVisibility(View.VISIBLE);
				loading_layout.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				artical_content_loading_rl.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				artical_content_loading_rl.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
				questionBean = AnalysisJsonUtil.searchQuestionDetailFromJSON(response.result);
				if (null != questionBean) {
					initView();
				}
			}
		});
	}


	/**
	 * Runs once per loaded question: sends a view event, fills the author (nickname, else
	 * username), the relative time, the rich content and the pictures. Content rendering sits in a
	 * catch-all so a bad body still lets contentImg run.
	 */
	private void initView() {
		EventHook.getInstance(AskDetail.this).sendEventMsg(
				"问题浏览",
				PreferenceUtil.getAgency(AskDetail.this).getShared(
						AskDetail.this, "login_userid", ""),
				questionBean.question_content);

		if (null != questionBean.author_info) {
			imageloader.displayImage(questionBean.author_info.avatar, artical_author_avatar);
			if (null != questionBean.author_info.nickname) {
				artical_author.setText(questionBean.author_info.nickname);
			} else {
				artical_author.setText(questionBean.author_info.username);
			}
			artical_author_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AskDetail.this,
							UserPerHomePageActivity.class);
					intent.putExtra("otheruid",
							questionBean.author_info.id);
					startActivity(intent);
				}
			});
		}

		if (questionBean.add_time != null) {
			// Same seconds-to-milliseconds conversion as the answer rows.
			Date date = new Date(Long.parseLong(questionBean.add_time) * 1000);
			artical_time.setText(DateUtils.getFormattedTimeInterval(date, false));
		}
		
		try {
			StringBuffer s1 = new StringBuffer();
			String htmlContent1 = questionBean.question_content.replace("\n", "<br/>");
			// Question text goes through the same pipeline as answers, using showBiaoqingQues for
			// its mentions.
			htmlContent1 = showBiaoqingQues(htmlContent1,questionBean);
			s1.append(BitmapUtil.replaceFaceImg(AskDetail.this,htmlContent1,ActivityUtil.biaoqing_zhengze));
			Log.d("askdebug", "askdetail__s1---->"+ s1);
			artical_content.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
			artical_content.setMovementMethod(new LinkMovementMethod());
			artical_content.setFocusable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		contentImg();
	}

	/**
	 * Measures content_layout with unspecified specs to get its natural height and gives
	 * commentlist the rest of the screen, never less than 300 px. With a 1280 px screen and 1100
	 * px of content, 180 is below 300 so the list gets 300; with 600 px of content it gets 680.
	 */
	private void initCommentListHeight() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		content_layout.measure(w, h);
		int width = content_layout.getMeasuredWidth();
		int height = content_layout.getMeasuredHeight();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (screenHeight - height < 300) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 300);
			commentlist.setLayoutParams(param);
		} else {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - height);
			commentlist.setLayoutParams(param);
		}
	}

	@ViewInject(R.id.content_layout)
	LinearLayout content_layout;
	@ViewInject(R.id.artical_content_loading_rl)
	LinearLayout artical_content_loading_rl;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;

	@ViewInject(R.id.scrollview)
	ScrollView scrollview;

	/**
	 * attach_pics holds one URL or several joined by "|"; the literal text "null" counts as no
	 * pictures. Several URLs fill imageView1 to imageView9 in order, so "u1|u2|u3" fills the first
	 * three; more than nine shows none. A single URL goes to imageView1. Each slot opens its own
	 * URL in ArticalPhotoActivity.
	 */
	private void contentImg() {
		if (questionBean.attach_pics != null
				&& !"".equals(questionBean.attach_pics)
				&& !"null".equals(questionBean.attach_pics)) {
			if (questionBean.attach_pics.contains("|")) {
				ArrayList<ImageView> viewList = new ArrayList<ImageView>();
				viewList.add(imageView1);
				viewList.add(imageView2);
				viewList.add(imageView3);
				viewList.add(imageView4);
				viewList.add(imageView5);
				viewList.add(imageView6);
				viewList.add(imageView7);
				viewList.add(imageView8);
				viewList.add(imageView9);

				String[] split = questionBean.attach_pics.split("\\|");
				if (viewList.size() >= split.length){
					for (int i = 0; i < split.length; i++) {
						// Copied to a final local so each click listener keeps its own URL.
						final String imgUrl = split[i];
						imageloader.displayImage(split[i], viewList.get(i),
								options, new SimpleImageLoadingListener(){

									// The loaded bitmap is set on the view explicitly after the
									// default completion handling.
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										ImageView img = (ImageView)view;
										img.setImageBitmap(loadedImage);
									}
									
								});
						viewList.get(i).setVisibility(View.VISIBLE);
						viewList.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								viewPhoto(imgUrl, "查看大图");
							}
						});
					}
				}
			} else {
				imageloader.displayImage(questionBean.attach_pics, imageView1, options, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(
							String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ImageView img = (ImageView)view;
						img.setImageBitmap(loadedImage);
					}
					
				});
				imageView1.setVisibility(View.VISIBLE);
				imageView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPhoto(questionBean.attach_pics, "查看大图");

					}
				});
			}
		}

	}

	/**
	 * Opens the full-size viewer with the picture URL and a title.
	 */
	private void viewPhoto(String url, String title) {
		Intent intent = new Intent(this, ArticalPhotoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Per-row view cache for AskCommentListAdapter, stored as the row's tag.
	 */
	class ViewHolder {

		LinearLayout answerlistback;
		MyListView answerlist;
		View bg_bottom;
		View bg_top;

		ImageView comment_author_avatar;
		TextView comment_author_name;
		TextView comment_addtime;
		TextView comment_content;
		TextView comment_textview;
		Button see_all_sanswer;
		ImageView comment_imagaview;

		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ImageView imageView4;
		ImageView imageView5;
		ImageView imageView6;
		ImageView imageView7;
		ImageView imageView8;
		ImageView imageView9;
		ImageView zan_imageView;
		TextView zan_textView;
		RelativeLayout tuijian_layout;
		RelativeLayout zan_layout;
	}

	
	/**
	 * 初始化图片加载组件
	 */
	private void initBitmapUtil() {
		// Shared ImageLoader instance; options show white_no while loading, cache in memory and on
		// disk, decode as RGB_565 and scale exactly. Avatar loads pass no options and use the
		// loader's defaults.
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Any failure is swallowed and the fields keep their earlier values; the answer_id read here
	 * is the target of the first post.
	 */
	public void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			question_id = gintent.getStringExtra("question_id");
			answer_id = gintent.getStringExtra("answer_id");
			from_nickname = gintent.getStringExtra("from_nickname");
			from_uid = gintent.getStringExtra("from_uid");
			from = gintent.getStringExtra("from");
			isReply = getIntent().getBooleanExtra("isReply", false);

		} catch (Exception ignored) {
		}
	}

	/**
	 * main_reload closes the screen. This method also wires the input box: focus shows or hides
	 * the soft keyboard, editor action 0 posts, and the send button is enabled only while the
	 * trimmed text is not empty.
	 */
	private void initTitle() {

		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("我要问-问题详情");

		if (from != null && ("activity".equals(from))) {
			askbutton.setText("发言");
		} 
		
		inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				InputMethodManager inputManager = (InputMethodManager) v
						.getContext().getSystemService(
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
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String content = v.getText().toString().trim();
				// actionId 0 is what arrives for Enter without a specific IME action. The post
				// uses the current comment_id and does not reset it; returning false keeps the
				// default editor handling.
				if (!"".equals(content) && actionId == 0) {

					postComment(comment_id, content, true);
				}

				return false;
			}
		});

		inputEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Null or whitespace-only text disables btnSend, so the button cannot post blank
				// input.
				if (s == null || s.toString().trim().equals("")) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
					int iEnd = s.length() - 1;

					char chEnd = s.charAt(iEnd);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}


	public void initButton() {
		askbutton.setBackgroundResource(R.drawable.user_fans_no);
	}

	/**
	 * Logged-in users need a loaded question; they go to AskWriteQuestion with the question text
	 * and id, and a result under ASK_QUESTION is expected only when the id is not empty.
	 * Logged-out users go to login.
	 */
	@OnClick(R.id.askbutton)
	public void askButtonClick(View view) {

		if (uid != null && !"".equals(uid)) {

			EventHook.getInstance(AskDetail.this).sendEventMsg(
					"问题详情-发言",
					PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", ""),
					"");
			if (questionBean == null) {
				return;
			}
			Intent intent = new Intent(this, AskWriteQuestion.class);
			intent.putExtra("title", questionBean.question_content);
			intent.putExtra("question_id", questionBean.question_id);
			if (questionBean.question_id != null
					&& !"".equals(questionBean.question_id)) {
				startActivityForResult(intent, ASK_QUESTION);
			} else {
				startActivity(intent);
			}

		} else {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Only ASK_QUESTION is handled: comments is cleared and the adapter notified so old rows
	 * vanish at once, then page one reloads. Returned data must carry answer_new; the value "new"
	 * shows the dialog from showJifenDialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ASK_QUESTION) {
			comments.clear();
			listAdapter.notifyDataSetChanged();
			loadComments(true, null);

			if (data != null) {
				if (data.getStringExtra("answer_new").equals("new")) {
					showJifenDialog();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-read before resuming so returning from the login screen changes how rows draw zan and
		// which uid later requests send.
		uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
				AskDetail.this, "login_userid", "");
		super.onResume();
	}

	/**
	 * Opens the input box with a hint built from nickname, or the default hint when nickname is
	 * null.
	 */
	private void doRepley(String aid, String mycomment_id, String nickname) {
		inputLayout.setVisibility(View.VISIBLE);
		if (nickname != null) {
			inputEt.setHint(("回复" + nickname + ":"));
		} else {
			inputEt.setHint((R.string.input_comment_hint));
		}

		inputEt.requestFocus();
	}

	/**
	 * Pages of 10. A non-null start is the explicit offset; null means offset comments.size(), so
	 * with 20 answers loaded the next request starts at 20. Template arguments are question_id,
	 * offset, page size, uid and an empty value. On success with items, isRefresh replaces
	 * comments and otherwise appends; an empty or unparsable page leaves comments as they were but
	 * still notifies.
	 */
	public void loadComments(boolean isRefresh, String start) {
		int pageSize = 10;

		String url = HttpURLString.ASKLIST;
		try {
			if (start != null) {
				url = MessageFormat.format(url,
						"".equals(question_id) || question_id == null ? ""
								: URLEncoder.encode(question_id, "UTF-8"),
						start == null ? "" : URLEncoder.encode(start + "",
								"UTF-8"),
						(pageSize + "") == null ? "" : URLEncoder
								.encode(pageSize + "", "UTF-8"), "".equals(uid)
								|| null == uid ? "" : URLEncoder.encode(uid,
								"UTF-8"), "");
			} else {
				url = MessageFormat.format(url,
						"".equals(question_id) || question_id == null ? ""
								: URLEncoder.encode(question_id, "UTF-8"),
						comments.size() + "" == null ? "" : URLEncoder.encode(
								comments.size() + "", "UTF-8"), (pageSize + "") == null ? ""
								: URLEncoder.encode(pageSize + "", "UTF-8"), "".equals(uid)
								|| null == uid ? "" : URLEncoder.encode(uid,"UTF-8"),
						"");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This request uses a 2 * 1000 ms timeout, shorter than the 20 s of the other requests.
		HttpUtils http = new HttpUtils(2 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "kkkkk==" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Raised before any data arrives and lowered in both callbacks; the scroll
				// listener checks it to avoid duplicate loads.
				commentLoad = true;
				setLoadingMore();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				commentLoad = false;
				resetLoadingMore();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				commentLoad = false;
				resetLoadingMore();
				if (response.result != null && !"".equals(response.result)) {
					Log.d("mytest", "result" + response.result);

					ArrayList<AnswerListBean> list = AnalysisJsonUtil.AskListGet(response.result);

					if (list != null && list.size() != 0) {
						if (isRefresh) {
							comments.clear();
							comments.addAll(list);
						} else {
							comments.addAll(list);
						}
					}
				}

				listAdapter.notifyDataSetChanged();
				// Because isReply comes only from the intent, the input box reopens after every
				// successful load while it is true.
				if (isReply) {
					doRepley(question_id, from_uid, from_nickname);
				}

			}
		});
	}

	boolean commentLoad = false;

	/**
	 * Server toggle for answer_id on list row listPosition. canZan stays false from onStart until
	 * either callback. On a code other than "-1", last_operate_type "add_favor" marks is_favor "1"
	 * and adds one to count_favor ("12" becomes "13"); any other type marks "0" and subtracts one.
	 * The visible row's count is set from the server first, then notifyDataSetChanged redraws from
	 * the model.
	 */
	public void setZan(String answer_id, final int listPosition) {
		String url = HttpURLString.ASK_ZAN;

		try {
			url = MessageFormat.format(url, "".equals(answer_id)
					|| null == answer_id ? "" : URLEncoder.encode(answer_id,
					"UTF-8"),
					"".equals(uid) || null == uid ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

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
			public void onSuccess(ResponseInfo<String> resultinfo) {
				canZan = true;

				if (resultinfo.result != null) {

					try {
						JSONObject jsons = new JSONObject(resultinfo.result);
						String code = jsons.getString("code");
						if (!code.equals("-1")) {
							JSONObject jsons1 = jsons.getJSONObject("data");
							if (jsons1 != null) {
								String last_operate_type = jsons1
										.getString("last_operate_type");

								// ListView只保留可见的子项，需按首个可见位置换算
								View itemView = commentlist.getChildAt(listPosition
										- commentlist.getFirstVisiblePosition());
								if (itemView != null) {
									TextView zanView = (TextView) itemView
											.findViewById(R.id.zan_textView);
									zanView.setText(jsons1
											.getString("count_favor"));
								}

								if ("add_favor".equals(last_operate_type)) {
									// listPosition must still index comments; the count_favor
									// arithmetic needs a numeric string.
									if (comments.get(listPosition).user_flag != null) {
										comments.get(listPosition).user_flag.is_favor = "1";
									}
									comments.get(listPosition).count_favor = (Integer
											.parseInt(comments
													.get(listPosition).count_favor) + 1)
											+ "";
								} else {
									if (comments.get(listPosition).user_flag != null) {
										comments.get(listPosition).user_flag.is_favor = "0";
									}
									comments.get(listPosition).count_favor = (Integer
											.parseInt(comments
													.get(listPosition).count_favor) - 1)
											+ "";
								}
								listAdapter.notifyDataSetChanged();

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Same rules as contentImg, but into the row's ViewHolder slots, which getView has already
	 * hidden; more than nine URLs leave all slots hidden.
	 */
	private void commentImg(final AnswerListBean comment, ViewHolder holder) {

		if (comment.attach_pics != null && !"".equals(comment.attach_pics)
				&& !"null".equals(comment.attach_pics)) {

			if (comment.attach_pics.contains("|")) {
				ArrayList<ImageView> viewList = new ArrayList<ImageView>();
				viewList.add(holder.imageView1);
				viewList.add(holder.imageView2);
				viewList.add(holder.imageView3);
				viewList.add(holder.imageView4);
				viewList.add(holder.imageView5);
				viewList.add(holder.imageView6);
				viewList.add(holder.imageView7);
				viewList.add(holder.imageView8);
				viewList.add(holder.imageView9);
				final String[] split = comment.attach_pics.split("\\|");
				if (viewList.size() >= split.length){
					for (int i = 0; i < split.length; i++) {
						// Final local so each slot's click opens its own URL.
						final String imgUrl = split[i];
						imageloader.displayImage(split[i], viewList.get(i),
								options, new SimpleImageLoadingListener(){

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										ImageView img = (ImageView)view;
										img.setImageBitmap(loadedImage);
									}
									
								});
						viewList.get(i).setVisibility(View.VISIBLE);
						viewList.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								viewPhoto(imgUrl, "查看大图");
							}
						});
					}
				}
			} else {
				imageloader.displayImage(comment.attach_pics, holder.imageView1,
						options, new SimpleImageLoadingListener(){

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								ImageView img = (ImageView)view;
								img.setImageBitmap(loadedImage);
							}
							
						});
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPhoto(comment.attach_pics, "查看大图");
					}
				});
			}
		}
	}

	/**
	 * Resolves img sources produced in the rich text into drawables through
	 * BitmapUtil.getFaceDrawable.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {  
		   
		@Override  
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(AskDetail.this, source);
		}  
	};
	
	public  String showBiaoqing(String htmlContent,AnswerListBean bean){
		if (htmlContent != null && bean.mention_nicknames!=null&&bean.mention_uids!=null) {
	        	String[] uidArr = bean.mention_uids.split("\\|");
				String[] nameArr = bean.mention_nicknames.split("\\|");
				
				Log.d("mytest", "bean.mention_nicknames"+bean.mention_uids+bean.mention_nicknames);
				for (int i = 0; i < nameArr.length; ++i) {
					if (nameArr[i] != null && !nameArr[i].equals("")) {
						String youhua = "@" + nameArr[i];
						if (htmlContent.contains(youhua)) {
							String tagStr = "uid---" + uidArr[i];
							String sss = "<user---" + tagStr + "><font color=#FF8AD5>@"+nameArr[i]+"</font></user---" + tagStr + ">";
							// Pattern.quote and Matcher.quoteReplacement make names containing
							// regex characters or $ match and insert literally.
							htmlContent = htmlContent.replaceFirst(Pattern.quote("@" +
							nameArr[i]), Matcher.quoteReplacement(sss));
						}
					} else {
						break;
					}
				}
				return htmlContent;
	       } else {
	    	   return htmlContent;
	       }
	}
	
	/**
	 * Same mention linking for the question; the bean must be non-null because its fields are
	 * logged before the checks.
	 */
	public  String showBiaoqingQues(String htmlContent,QuestionListBean bean){
		Log.d("askdebug", "bean.mention_nicknames"+bean.mention_uids+bean.mention_nicknames);
		if (htmlContent != null && bean.mention_nicknames!=null&&bean.mention_uids!=null) {
	        	String[] uidArr = bean.mention_uids.split("\\|");
				String[] nameArr = bean.mention_nicknames.split("\\|");
				for (int i = 0; i < nameArr.length; ++i) {
					if (nameArr[i] != null && !nameArr[i].equals("")) {
						String youhua = "@" + nameArr[i];
						if (htmlContent.contains(youhua)) {
							String tagStr = "uid---" + uidArr[i];
							String sss = "<user---" + tagStr + "><font color=#FF8AD5>@"+nameArr[i]+"</font></user---" + tagStr + ">";
							htmlContent = htmlContent.replaceFirst(Pattern.quote("@" +
							nameArr[i]), Matcher.quoteReplacement(sss));
						}
					} else {
						break;
					}
				}
				return htmlContent;
	       } else {
	    	   return htmlContent;
	       }
	}
	
	/**
	 * Html.fromHtml passes unknown tags here; any tag whose name contains "user" becomes a
	 * GameSpan over the text between its opening and closing, carrying the full tag name. One
	 * startIndex is kept, so each closing tag spans back to the most recent opening tag.
	 */
	public class UserTagHandler implements Html.TagHandler {  

		private int startIndex = 0;  
		private int stopIndex = 0;  

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) { 
			if (tag.contains("user")) { 
				if (opening) { 
					startGame(tag, output, xmlReader); 
				} else { 
					endGame(tag, output, xmlReader); 
				}
			}
		}  

		public void startGame(String tag, Editable output, XMLReader xmlReader) { 
			// Opening position of the tagged text within the output built so far.
			startIndex = output.length(); 
		}  

		public void endGame(String tag, Editable output, XMLReader xmlReader) { 
			this.stopIndex = output.length();  
			// EXCLUSIVE_EXCLUSIVE keeps text added right after the name outside the clickable
			// range.
			output.setSpan(new GameSpan(tag), startIndex , stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		}  
	}
	
	/**
	 * One handler shared by all fromHtml calls; each opening tag resets startIndex, so successive
	 * parses do not carry state into each other.
	 */
	UserTagHandler uTagHandler = new UserTagHandler();
	
	// 点击标签：类型---id 跳转对应页面，否则为 answer_id---昵称---comment_id 的回复
	private class GameSpan extends ClickableSpan implements View.OnClickListener  {  
		 /**
		  * Full tag name, such as user---uid---42 or user---5---ab---7; onClick splits it on
		  * "---", so index 0 is the part before the first separator.
		  */
		 private String mUrl; 
		 
		 GameSpan(String url) { 
			 mUrl = url; 
		 } 
		 
	@Override 
		 public void onClick(View widget) { 
				 // Typed tags open a screen with s[2]: article, activity and product, with user
				 // and uid both opening a profile. Anything else is a reply tag: s[1] is
				 // answer_id, s[2] the nickname and s[3] comment_id. For a logged-in user the box
				 // then toggles: an open box closes, a closed one is cleared and opens with a hint
				 // built from the nickname.
				 String[] s = mUrl.split("---");
				 Log.d("askdebug", "s[1]--->"+s[1]+"s----->"+s);
				 if ("article".equals(s[1])) {
					 Intent intent = new Intent(AskDetail.this,
								ArticalDetailActivity.class);
						intent.putExtra("aid", s[2]);
						startActivity(intent);
				 } else if ("activity".equals(s[1])) {
					 Intent intent = new Intent(AskDetail.this,
								ActivityDetailActivity.class);
						intent.putExtra("activityID", s[2]);
						startActivity(intent);
				 } else if ("user".equals(s[1])) {
					 	Intent intent = new Intent(AskDetail.this,UserPerHomePageActivity.class);
						intent.putExtra("otheruid", s[2]);
						startActivity(intent);
				 } else if ("uid".equals(s[1])) {
					 	Intent intent = new Intent(AskDetail.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", s[2]);
						startActivity(intent);
				} else if ("product".equals(s[1])) {
					Intent intent = new Intent(AskDetail.this,
							ProductDetail.class);
					intent.putExtra("product_id", s[2]);
					startActivity(intent);
				} else {
					// These fields are what postComment reads, so the next send goes under comment
					// s[3] of answer s[1]; they are set even when the tap closes the box or leads
					// to login.
					answer_id = s[1];
					comment_nickname = s[2];
					comment_id = s[3];

					uid = PreferenceUtil.getAgency(AskDetail.this).getShared(
							AskDetail.this, "login_userid", "");
					if (uid != null && !"".equals(uid)) {
						btnSend.setTag("pinglun");

						if (inputLayout.isShown()) {
							inputEt.clearFocus();
							inputLayout.setVisibility(View.GONE);
						} else {
							inputEt.setText("");
							inputLayout.setVisibility(View.VISIBLE);
							inputEt.setHint("回复" + comment_nickname);
							inputEt.requestFocus();
						}
					} else {
						Intent intent = new Intent(AskDetail.this,
								UserLoginActivity.class);
						startActivity(intent);
					}
				}
				
	}
		 
		/**
		 * The underline is dropped and the span sets no color, so the color comes from the font
		 * tag inside the tagged text.
		 */
		@Override 
		public void updateDrawState(TextPaint ds) {

			ds.setUnderlineText(false);
		} 
	}

}
