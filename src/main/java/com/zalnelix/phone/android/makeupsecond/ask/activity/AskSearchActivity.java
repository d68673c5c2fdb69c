/*
 * Provides a question search screen that first shows a grid of suggested keywords and, once the
 * user types, a paged list of matching questions. Tapping a keyword opens KeywordDetail, and
 * tapping a question opens AskDetail. Each text change resets the paging state and asks the server
 * for the first page. Scrolling to the list footer asks for the next page, using the current size
 * of questionList as the start offset. The isBoolean and isOver flags keep duplicate requests from
 * running and stop paging once results run out.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.bean.SearchKeywordBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 提问搜索
 * 
 */

public class AskSearchActivity extends BaseActivity {

	/**
	 * Search input; every text change is handled by the watcher set up in initSearch.
	 */
	@ViewInject(R.id.ask_AutoCompleteTextView)
	AutoCompleteTextView ask_AutoCompleteTextView;
	@ViewInject(R.id.cancle_button)
	Button camcel_btn;
	@ViewInject(R.id.cancel_imageView)
	ImageView cancel_imageView;
	@ViewInject(R.id.ask_grid)
	private GridView ask_grid;
	@ViewInject(R.id.ask_list)
	private ListView ask_list;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout errorLayout;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;

	/**
	 * Footer row added in initListview; getListData's onStart shows it for loads after the first
	 * page, when questionList is already non-empty.
	 */
	LinearLayout bottom_load_layout = null;

	private GridAdapter gridAdapter;
	private ListAdapter listAdapter;

	/**
	 * Backs GridAdapter directly, because ArrayAdapter is given this same list, so anything added
	 * here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<SearchKeywordBean> keywordList = new ArrayList<SearchKeywordBean>();
	/**
	 * Shared by reference with ListAdapter; its size is also the start offset of the next page
	 * request.
	 */
	private ArrayList<QuestionListBean> questionList = new ArrayList<QuestionListBean>();
	/**
	 * Kept so a pending request can be cancelled, either by a newer list request or in onDestroy.
	 */
	HttpHandler<String> getgridHandler;
	HttpHandler<String> getlistHandler;

	/**
	 * Refreshed in onResume from preferences, falling back to an empty string when no login id is
	 * stored.
	 */
	String uid = "";
	String input_key = "";
	/**
	 * Page size sent as the row parameter; after a first page of 10 items, the next request asks
	 * for start 10, row 10.
	 */
	String row = "10";
	/**
	 * Set when a scroll starts a page load and cleared on success or failure, so only one
	 * scroll-triggered load runs at a time.
	 */
	private boolean isBoolean = false;
	/**
	 * Set when an empty response arrives after results already exist; it stops scroll paging until
	 * the search text changes.
	 */
	private boolean isOver = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before ViewUtils.inject so the annotated fields can be
		// resolved, and initListview must run before initSearch so listAdapter exists when the
		// watcher first fires.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ask_search_layout);
		ViewUtils.inject(this);
		
		ask_grid.setVisibility(View.VISIBLE);
		ask_list.setVisibility(View.GONE);

		initTitle();
		getGridData();
		initGridView();
		initListview();
		initSearch();
	}

	
	@Override
	protected void onResume() {
		// The user id is reread on every resume, so a login made on another screen is picked up
		// here.
		uid = PreferenceUtil.getAgency(this).getShared(AskSearchActivity.this,
				"login_userid", "");
		super.onResume();
		

	}

	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		// The reload button is used as a back button here: tapping it closes this screen.
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("问题搜索");
	}

	@OnClick(R.id.cancel_imageView)
	public void cancelClick(View v) {
		// Setting the text to empty also fires the watcher, which clears the list and hides the
		// grid.
		ask_AutoCompleteTextView.setText("");
		questionList.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.cancle_button)
	public void cancle(View v) {

		ask_AutoCompleteTextView.setText("");
		questionList.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		// The grid is shown again; the list's visibility is left as the watcher set it.
		ask_grid.setVisibility(View.VISIBLE);
	}

	private void initSearch() {
		// There is no delay between keystrokes: each change starts a request, and getListData
		// cancels the previous one.
		ask_AutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ask_grid.setVisibility(View.GONE);
				ask_list.setVisibility(View.VISIBLE);
				// Empty text only clears the results and sends no request.
				if (s == null || "".equals(s.toString())) {
					questionList.clear();
					listAdapter.notifyDataSetChanged();
					
					return;
				}else{
					
					input_key = s.toString();
					// The paging flags and the list are reset before getListData, because the
					// start offset comes from questionList.size(); a new keyword therefore starts
					// at 0.
					isOver = false;
					isBoolean = false;
					questionList.clear();
					listAdapter.notifyDataSetChanged();
					getListData(input_key);
					// Sends an analytics event, reading the login id fresh from preferences.
					EventHook.getInstance(AskSearchActivity.this).sendEventMsg(
							"问题搜索手输关键词",
							PreferenceUtil.getAgency(AskSearchActivity.this)
							.getShared(AskSearchActivity.this,
									"login_userid", ""), "");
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

	private void initListview() {
		listAdapter = new ListAdapter(AskSearchActivity.this, questionList);
		ask_list.setAdapter(listAdapter);
		bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bottom_load_layout, null);
		ask_list.addFooterView(bottom_load_layout);
		ask_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the footer, so this matches when the footer is visible; for
				// example, 10 items plus the footer give a count of 11, and the last visible
				// position is 10.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (isBoolean || isOver)
						return;
					// The flag is set before the request so further scroll events are ignored
					// until the callback clears it.
					isBoolean = true;
					getListData(input_key);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	// 初始化问题搜索关键字视图
	protected void initGridView() {
		ask_grid.setAdapter(getGridAdapter());
		ask_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The clicked item comes from keywordList through GridAdapter.
				SearchKeywordBean bean = (SearchKeywordBean) arg0
						.getItemAtPosition(arg2);
				EventHook.getInstance(AskSearchActivity.this).sendEventMsg(
						"问题搜索指定关键词的点击", PreferenceUtil.getAgency(AskSearchActivity.this)
								.getShared(AskSearchActivity.this, "login_userid", ""),bean.getKeyword());
				Intent intent = new Intent(AskSearchActivity.this,
						KeywordDetail.class);
				intent.putExtra("keyword", bean.getKeyword());
				startActivity(intent);

			}
		});
	}

	// 请求关键词相关问题
	private void getListData(String key) {
		// The URL template is filled by MessageFormat with the encoded key, the start offset, the
		// row count and an empty fourth argument; if encoding throws, the template is sent
		// unfilled.
		String url = HttpURLString.SEARCH_OLD_QUESTION;
		try {
			String key_encode,start_encode,row_encode;
			
			if(key==null){
				key_encode = "";
			}else {
				key_encode = URLEncoder.encode(key, "UTF-8");
			}
			
			if(questionList.size()+""==null){
				start_encode = "";
			}else {
				start_encode = URLEncoder.encode(questionList.size()+"", "UTF-8");
			}
			
			if(row==null){
				row_encode = "";
			}else {
				row_encode = URLEncoder.encode(row, "UTF-8");
			}
			
			url = MessageFormat.format(url, key_encode,start_encode,row_encode,"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses a 20-second timeout; a cache expiry of 0 keeps repeated identical queries from
		// being answered from the cache.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		// Cancels the previous list request so an older response does not append to the list that
		// was just reset.
		if (getlistHandler != null)
			getlistHandler.cancel();
		getlistHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						loading_layout.setVisibility(View.GONE);
						isBoolean = false;

					}

					@Override
					public void onStart() {
						super.onStart();
						
						// The first page shows the full-screen loading view; later pages show the
						// footer instead.
						if(questionList.size() == 0){
							loading_layout.setVisibility(View.VISIBLE);
						}else{
							bottom_load_layout.setVisibility(View.VISIBLE);
						}
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> rInfo) {
						loading_layout.setVisibility(View.GONE);

						// A non-empty body is parsed into an array; a null or empty array appends
						// nothing and leaves isOver unchanged.
						if (rInfo.result != null && !rInfo.result.equals("")) {

							ArrayList<QuestionListBean> qlist = new ArrayList<QuestionListBean>();
							QuestionListBean[] templist = AnalysisJsonUtil
									.searchQuestionListFromJSON(rInfo.result);
							if (templist != null && templist.length != 0) {
								
								for (QuestionListBean bean : templist) {
									qlist.add(bean);
								}
								questionList.addAll(qlist);
								listAdapter.notifyDataSetChanged();
							}
				
						}else {
							// An empty body with results already shown means the last page was
							// reached.
							if(questionList.size()!=0){
								isOver = true;
							}
						}
						// Cleared on both paths so scrolling can trigger the next page.
						isBoolean = false;
					}
				});
	}

	// 初始化问题搜索关键字数据
	private void getGridData() {

		// Fixed keyword endpoint; StringUtil.addUrlVersion appends the app version before sending.
		String url = "http://search.service.example/new/api/index.php/search_api/qna_keyword";

		url = StringUtil.addUrlVersion(this, url);
		HttpUtils http = new HttpUtils();
		// Called once from onCreate, so no earlier grid request needs cancelling here.
		getgridHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						loading_layout.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						loading_layout.setVisibility(View.GONE);
						MUToast.makeText(AskSearchActivity.this, "获取问题关键字失败",
								1000).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading_layout.setVisibility(View.GONE);
						String data = null;
						JSONObject jsons = null;
						if (arg0.result != null) {
							try {
								jsons = new JSONObject(arg0.result);
								// A code of -1 is treated as a failure; a missing key throws
								// JSONException, which is caught, leaving data null so nothing is
								// added.
								if (jsons.getString("code").equals("-1")) {
									MUToast.makeText(
											AskSearchActivity.this, "获取关键词列表失败",
											1000).show();
									return;
								}

								// The keyword array under data.qna_keyword_list is taken as a
								// string and then deserialized with Gson.
								data = jsons.getJSONObject("data").getJSONArray(
										"qna_keyword_list").toString();

							} catch (JSONException e) {

								e.printStackTrace();
							}
							if (jsons != null && data != null) {
								Gson gson = new Gson();
								List<SearchKeywordBean> list = new ArrayList<SearchKeywordBean>();

								SearchKeywordBean[] temp = gson.fromJson(data,
										SearchKeywordBean[].class);
								if (temp != null && temp.length != 0) {
									for (SearchKeywordBean bean : temp) {
										list.add(bean);
									}

									keywordList.addAll(list);
									Log.d("mytest",
											"keywordList"
													+ String.valueOf(list
															.get(0)));
									// Notifies the adapter returned by getGridAdapter, since that
									// adapter wraps keywordList.
									getGridAdapter().notifyDataSetChanged();

								}
							}
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Both pending requests are cancelled so their callbacks do not touch views after the
		// screen is destroyed.
		if (getgridHandler != null)
			getgridHandler.cancel();
		if (getlistHandler != null)
			getlistHandler.cancel();
		super.onDestroy();
	}

	// 问题搜索关键字GridAdapter
	class GridAdapter extends ArrayAdapter<SearchKeywordBean> {

		public GridAdapter(AskSearchActivity context) {
			// grid_tv is the TextView inside each grid item that ArrayAdapter fills; the list
			// passed here is the activity's own keywordList.
			super(context, R.layout.ask_search_grid_item, R.id.grid_tv,
					context.keywordList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row and writes the item's toString into
			// grid_tv; the next lines overwrite that text with the keyword.
			View view = super.getView(position, convertView, parent);
			TextView keyword_tv = (TextView) view.findViewById(R.id.grid_tv);
			SearchKeywordBean keyword = getItem(position);
			keyword_tv.setText(keyword.getKeyword());
			return view;
		}

	}

	/**
	 * Creates the adapter lazily, so onCreate and the grid request's callback both get the same
	 * instance.
	 */
	private GridAdapter getGridAdapter() {

		if (gridAdapter == null) {
			gridAdapter = new GridAdapter(this);
		}
		return gridAdapter;

	}

	/**
	 * Reads the same ArrayList that getListData appends to, so notifyDataSetChanged is enough to
	 * refresh it.
	 */
	class ListAdapter extends BaseAdapter {

		Context context;
		ArrayList<QuestionListBean> qlist;

		public ListAdapter(Context context, ArrayList<QuestionListBean> qlist) {
			this.context = context;
			this.qlist = qlist;
		}

		@Override
		public int getCount() {

			return qlist.size();
		}

		@Override
		public Object getItem(int position) {

			return qlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QuestionListBean question = (QuestionListBean) getItem(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ListHolder lh = null;

			// A new row gets a holder stored as its tag; recycled rows reuse that holder.
			if (convertView == null) {
				lh = new ListHolder();
				convertView = inflater.inflate(R.layout.ask_question_search_item,
						null);

				lh.question_tv = (TextView) convertView
						.findViewById(R.id.question_textView);

				convertView.setTag(lh);
			}

			lh = (ListHolder) convertView.getTag();
			// Emoji codes in the question text are first turned into markup by a regex replace,
			// then rendered by Html.fromHtml, with imageGetter loading the face images and
			// uTagHandler seeing the user tags.
			lh.question_tv.setText(Html.fromHtml(
					BitmapUtil.replaceFaceImg(AskSearchActivity.this,
							question.question_content, ActivityUtil.biaoqing_zhengze),
					imageGetter, uTagHandler));

			// The listener is set again on each call, so a recycled row opens the question it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AskSearchActivity.this,
							AskDetail.class);
					intent.putExtra("question_id", question.question_id);
					startActivity(intent);
				}
			});

			return convertView;

		}

		class ListHolder {
			TextView question_tv;

		}
	}

	/**
	 * 把表情的资源id转换成Drawable
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// The source is the value that Html.fromHtml takes from each img tag.
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(AskSearchActivity.this, source);
		}
	};
	/**
	 * A single handler serves every row, so its indices are overwritten on each parse.
	 */
	UserTagHandler uTagHandler = new UserTagHandler();

	/**
	 * 记录<user>标签在文本中的起止位置
	 */
	public class UserTagHandler implements Html.TagHandler {
		private int startIndex = 0;
		private int stopIndex = 0;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {

			// Any tag whose name contains "user" is handled, not only an exact match.
			if (tag.contains("user")) {
				if (opening) {
					startGame(tag, output, xmlReader);
				} else {
					endGame(tag, output, xmlReader);
				}
			}
		}

		public void startGame(String tag, Editable output, XMLReader xmlReader) {
			// The current output length marks where the tag's text begins; endGame records where
			// it ends the same way.
			startIndex = output.length();
		}

		public void endGame(String tag, Editable output, XMLReader xmlReader) {
			stopIndex = output.length();
		}

	}

}
