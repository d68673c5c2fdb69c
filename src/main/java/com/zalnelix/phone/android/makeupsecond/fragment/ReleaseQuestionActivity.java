/*
 * Lets the user pick a question tag before writing a question. On create it fetches the tag list
 * over HTTP, and ChangeToJson turns the reply into an ordered map from category name to tag array.
 * The map is posted to MyHandler, which reverses the category order, swaps the progress view for
 * the content and calls init. init builds a one-row category grid above a ViewPager that holds one
 * three-column tag grid per category, and keeps selected in step between them. Tapping a tag
 * stores its tag_id and enables the next button; NextClick passes the id on to AskWriteQuestion.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskWriteQuestion;
import com.zalnelix.phone.android.makeupsecond.util.DensityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseQuestionActivity extends BaseActivity{
     private @ViewInject(R.id.qus_type_layout)LinearLayout qus_type_layout;
     private @ViewInject(R.id.releaques_viewpger)ViewPager releaques_viewpger;
     private @ViewInject(R.id.progres) LinearLayout progres;
     private @ViewInject(R.id.release_content)LinearLayout release_content;
     private @ViewInject(R.id.release_question_next) Button release_question_next;
     private @ViewInject(R.id.horizontalScrollView) HorizontalScrollView horizontalScrollView;
     
     private GridView category;
     private MyCustomAdapter ada;
	/**
	 * Maps each category name to its tags. It is assigned in onSuccess before the message is sent
	 * and is read later by the pager adapter.
	 */
	private Map<String, QuestionTagBean[]> data;
	/**
	 * Category names in display order, indexed by page position.
	 */
	private List<String> tag;
	private MyHandler handler;
	/**
	 * One pooled GridView per category, built up front in init and reused by instantiateItem for
	 * its position.
	 */
	private List<GridView> pgitem;
	private HttpHandler<String> newHandler ; 
	/**
	 * Index of the current category page, set both by tapping a category and by swiping the pager.
	 */
	private int selected = 0;
	/**
	 * Position of the picked tag within its page; together with selected_inner_tag_form_page it
	 * uses -1 to mean nothing is picked yet.
	 */
	private int selected_inner_tag=-1;
	/**
	 * Per-page tag adapters, appended each time a page is instantiated, so that a tag pick can
	 * refresh them all.
	 */
	private List<BaseAdapter> adas = new ArrayList<BaseAdapter>();
	private int selected_inner_tag_form_page = -1;
	/**
	 * 0 until the category bar has drawn position 0 once, then -1.
	 */
	private int mark=0;//判断是否为第一次
	/**
	 * Stays null until a tag is tapped; NextClick does nothing while it is null.
	 */
	private String tag_id ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releasequestion);
		ViewUtils.inject(this);
		// Created before the request starts, because the success callback posts to it.
		handler = new MyHandler();
			getTagData();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels an unfinished tag request so its callbacks don't act after the screen is gone.
		if(newHandler!=null){
			newHandler.cancel();	
			}
		   super.onDestroy();
	}
	
	    
	void getTagData(){
		String url = HttpURLString.Question_Tag_List;
		// 20000 is the connection timeout in milliseconds, and a cache expiry of 0 makes each
		// visit fetch the list afresh.
		HttpUtils http = new HttpUtils(20000);
		
		http.configDefaultHttpCacheExpiry(0);
		// 发送请求数据
		newHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body and an empty body both count as failure.
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					String result = responseInfo.result;
					data = ChangeToJson(result);
					// Null or empty data never reaches the handler, so handleMessage and init
					// always see a non-empty map. It ends the screen as a failed request does.
					if(data == null || data.size()==0){
						System.out.println("返回的数据为null 或者 数据为0");
						onFailure(null, null);
					}else{
						Message message =Message.obtain();
						message.obj = data;
						handler.sendMessage(message);
					}
				}else{
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Without the tags there is nothing to pick: the user is told and taken back, to ask again.
				MUToast.makeText(ReleaseQuestionActivity.this, "网络连接异常", MUToast.LENGTH_SHORT).show();
				finish();
			}

		}); 
	}
	
	//将返回的json 封装成Maps
	private LinkedHashMap<String, QuestionTagBean[]> ChangeToJson(String result){
	    // Expects {"code":"0","data":{"tag_arr":{name:[tags]}}}. Each category's JSON array is
	    // read by Gson into QuestionTagBean[] and stored under its key in insertion order.
	    LinkedHashMap<String, QuestionTagBean[]> date= new LinkedHashMap<String, QuestionTagBean[]>();
		try {
			JSONObject json = new JSONObject(result);
			if(json.getString("code").equals("0")){
				JSONObject jsonarry = json.getJSONObject("data").getJSONObject("tag_arr");
				Iterator it = jsonarry.keys();
				while(it.hasNext()){
				    String key = it.next().toString();//得到一个key值
				    String key_data = jsonarry.getJSONArray(key).toString();
				    Gson gson = new Gson();
				    QuestionTagBean[] temp= gson.fromJson(key_data, QuestionTagBean[].class);
				    date.put(key, temp);
				}
			}else{
			   // Any code other than "0" yields null, which onSuccess treats as failure.
			   date=null;
			}
		} catch (JSONException e) {
			// On a JSON error the map is returned as filled so far: a reply that breaks after some
			// categories keeps those, and one that breaks before any gives an empty map.
			e.printStackTrace();
		}
		
		return date;
	}

	
	private void init(final Map<String, QuestionTagBean[]> data, List<String> type){
		
	    DisplayMetrics mDisplayMetrics = new DisplayMetrics();//获取给定定义的大小和密度的抽象表示。  这些值是从下面的数据成员。
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int num = 4;//网格的列数
        //单位块的宽度为 总宽度/列数
        int mColumnWidth, width;
        // On a 1080-pixel-wide screen, columns are 270 px; with 6 categories the grid is 1620 px
        // wide, and AUTO_FIT at that column width lays all 6 out in one row.
        mColumnWidth = (mDisplayMetrics.widthPixels/num);
        width = mColumnWidth * data.size();
		category = new GridView(ReleaseQuestionActivity.this);
		category.setNumColumns(GridView.AUTO_FIT);
		category.setGravity(Gravity.CENTER);
		category.setColumnWidth(mColumnWidth);//设置列表项宽
        category.setSelector(R.color.touming);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(width,LayoutParams.MATCH_PARENT); 
		category.setLayoutParams(params); 
		
		ada = new MyCustomAdapter(this, data, type);
	    category.setAdapter(ada);
	    category.setOnItemClickListener(new OnItemClickListener() {
	    	private TextView txtview;
	        public void onItemClick(AdapterView<?> parent, View view,
	           int position, long id) {
	            // Tapping a category moves the pager, and the refresh redraws the bar so the red
	            // title and underline follow selected.
	            releaques_viewpger.setCurrentItem(position);
	            selected = position;
                ada.notifyDataSetChanged();
	        }
	    });
	    qus_type_layout.addView(category);
		//设置 GridView
		pgitem= new ArrayList<GridView>();
		// Each grid is built once here; its tag adapter is attached later, when the pager
		// instantiates that page.
		for(int i=0;i<data.size();i++){
			GridView view = new GridView(ReleaseQuestionActivity.this);
			view.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setVerticalSpacing(DensityUtil.dip2px(this, 15));// 纵向间隔
			view.setHorizontalSpacing(DensityUtil.dip2px(this, 5));
			view.setNumColumns(3);
			view.setSelector(R.color.touming);
			pgitem.add(view);
		}
		// A limit equal to the page count keeps every tag page attached while swiping.
		releaques_viewpger.setOffscreenPageLimit(data.size());
		releaques_viewpger.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener(){
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					@Override
					public void onPageSelected(int arg0) {
						// Swiping updates the same selected index as tapping, so the bar and the
						// pager stay in step.
						selected = arg0;
						ada.notifyDataSetChanged();
					}
					
				}
				);
		releaques_viewpger.setAdapter(new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public int getCount() {
				return ReleaseQuestionActivity.this.data.size();
			}
			@Override
			public Object instantiateItem(View container, int position) {
				ViewPager pViewPager = ((ViewPager) container);
				GridView view = pgitem.get(position);
				// Each page's adapter is tied to its category key through tag and to its position
				// through index.
				BaseAdapter ada = new MyCustomAdapter1(ReleaseQuestionActivity.this.data, tag.get(position), position);
				adas.add(ada);
				view.setAdapter(ada);
				
				view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
						     int position, long id) {
						release_question_next.setClickable(true);
						release_question_next.setBackgroundResource(R.drawable.btn_white_round);
						
						TextView txt = (TextView) view.findViewById(R.id.tag_item_text);
						// MyCustomAdapter1.getView stored the bean on this TextView, so the tapped
						// cell yields its own tag_id.
						tag_id = ((QuestionTagBean)txt.getTag()).getTag_id();
						System.out.println(tag_id);
						
						selected_inner_tag = position;
						// Taken from selected, which holds the page currently shown, where the tap
						// happened.
						selected_inner_tag_form_page = selected;
						//只要有内部的标签被选中， 其他page的 内部标签的adapter 会自动切换的。
						for(int i=0; i<adas.size();i++) adas.get(i).notifyDataSetChanged();
						adas.get(selected).notifyDataSetChanged();
					}
				});
				
				// The pooled grid is added to the pager and returned as the page key, which
				// isViewFromObject compares by identity.
				pViewPager.addView(view); 
				return view;
			}
            @Override
            public void destroyItem(View container, int position, Object object) {
            	 super.destroyItem(container, position, object);
                 ViewPager pViewPager = ((ViewPager) container);
                 pViewPager.removeView(pgitem.get(position));
            }
		});
		
	}
	
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast matches the LinkedHashMap type that ChangeToJson returns.
			Map<String, QuestionTagBean[]> data = (LinkedHashMap<String, QuestionTagBean[]>) msg.obj;
			List<String> type = new ArrayList<String>();
			Iterator<Map.Entry<String, QuestionTagBean[]>> iter = data.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, QuestionTagBean[]> info = iter.next();
				type.add(info.getKey());
			}
			
			// Reverses the names in place by swapping from both ends. For [A,B,C,D,E] the bound is
			// 5/2-1 = 1, so A swaps with E and B with D, giving [E,D,C,B,A]. With one category the
			// bound is -1 and nothing moves.
			for(int i=0;i<=type.size()/2-1;i++){
				String temp = type.get(i);
				type.set(i, type.get(type.size()-1-i));
				type.set(type.size()-1-i, temp);
			}
			
			// Stored before init, because the pager adapter maps page positions to keys through
			// tag.
			tag= type;
			progres.setVisibility(View.GONE);
			release_content.setVisibility(View.VISIBLE);
			init(data, type);
		}	
	}
	
	/**
	 * Draws the category bar from the reversed names, highlighting the one at selected.
	 */
	private class MyCustomAdapter extends BaseAdapter{
		private Map<String, QuestionTagBean[]> data;
		private Context context;
		private List<String> type;
		
		MyCustomAdapter( Context context, Map<String, QuestionTagBean[]> data, List<String> type){
			this.context = context;
			this.data = data;
			this.type = type;
		}
		
	   @Override
	   public int getCount() {
		   return data.size();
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
	   public View getView(int position, View convertView, ViewGroup parent) {
		   if(convertView==null) convertView = getLayoutInflater().inflate(R.layout.releasequs_type_item, null);
		   TextView tx = ((TextView)convertView.findViewById(R.id.category_title));
		   ImageView img = ((ImageView)convertView.findViewById(R.id.category_title_line));
		   // Each call first resets the colour and hides the underline, because a recycled
		   // convertView may still show an earlier highlight.
		   tx.setTextColor(context.getResources().getColor(R.color.txt_col));
		   tx.setText(type.get(position));
		   img.setVisibility(View.INVISIBLE);
		   // mark starts at 0, so the first draw of position 0 is highlighted and mark becomes -1;
		   // after that only the selected check below decides.
		   if(mark==0 && position==0) {
			   tx.setTextColor(context.getResources().getColor(R.color.red));
			   img.setVisibility(View.VISIBLE);
			   mark=-1;
		   }
		   if(position==selected){
			   tx.setTextColor(context.getResources().getColor(R.color.red));
			   img.setVisibility(View.VISIBLE);
		   }
		   return convertView;
	   }
   }
	
	/**
	 * Lists the tags of one category: tag is the category key and index is the page the list sits
	 * on.
	 */
	private class MyCustomAdapter1 extends BaseAdapter{                                                    //inner_tag 
		private Map<String,QuestionTagBean[]>data;
		private String tag;
		private int index;
		public MyCustomAdapter1(Map<String, QuestionTagBean[]> data, String tag, int dex) {
			this.data = data;
			this.tag = tag;
			index = dex;
		}

		@Override
		public int getCount() {
			// The row count is the length of that category's tag array.
			return data.get(tag).length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null) convertView = getLayoutInflater().inflate(R.layout.tag_item, null);
			TextView txt = (TextView) convertView.findViewById(R.id.tag_item_text);
			txt.setText(data.get(tag)[position].getTag_name());
			// Keeps the bean on the view so the click handler can read its tag_id.
			txt.setTag(data.get(tag)[position]);
			txt.setTextColor(getResources().getColor(R.color.light_blue));
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.dr2));
			
			if(selected_inner_tag==position && selected_inner_tag_form_page==index){
				txt.setTextColor(getResources().getColor(R.color.white));
				txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.dr1));
			}
				
			return convertView;
		}
	}
		
	
	@Override
	public boolean onKeyDown( int keyCode,KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Forwards the incoming title, defaulting to an empty string, and question_id when present,
	 * together with the picked tag_id.
	 */
	public void NextClick(View view){
		Intent intent = new Intent(ReleaseQuestionActivity.this, AskWriteQuestion.class);
		Intent former = getIntent();
		String  title = former.getStringExtra("title");
		String question_id = former.getStringExtra("question_id");
		if(title!=null) {
			intent.putExtra("title",title);
		}else{
			intent.putExtra("title","");
		}
		if(question_id!=null) intent.putExtra("question_id", question_id);
		// Starts the next screen only once a tag has been picked; before that a tap on next does
		// nothing.
		if(tag_id!=null) { 
			intent.putExtra("tag_id", tag_id);
			startActivity(intent);
			finish();
		}	
	}
	
	
}
