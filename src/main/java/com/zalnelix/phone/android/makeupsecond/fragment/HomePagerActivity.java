/*
 * Hosts three child activities on one screen: each is started through a LocalActivityManager, and
 * its window's decor view becomes one page of a ViewPager, with three text tabs and a sliding
 * indicator image above it. onCreate injects the annotated views and creates the manager. It then
 * runs init, which measures the indicator offsets, starts the children, wires the pager and
 * registers tab clicks. A tab click and a swipe both end in onPageSelected. That method slides the
 * indicator from the old page's stop to the new one and has the newly shown child refreshed.
 * currIndex carries the last selected page between those calls.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.beauty.util.MyContext;

import java.util.ArrayList;

@ContentView(R.layout.activity_homepager)
public class HomePagerActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	@ViewInject(R.id.homepager_attention)
	private TextView homePagerAttention;
	
	@ViewInject(R.id.homepager_classify)
	private TextView homePagerClassify;
	
	@ViewInject(R.id.homepager_recommend)
	private TextView homePagerRecommend;
	
	@ViewInject(R.id.huadong_label)
	private ImageView huadongLabel;
	
	@ViewInject(R.id.homepager_viewpager)
	private ViewPager homePagerViewPager;
	
	private ArrayList<View> viewList;
	
	
	private boolean isLogin = false;
	
	
	private int currIndex = 0;
	
	private int bmpW;// 动画图片宽度
	
	private LocalActivityManager activityManager;
	
	int one = 0;// 动画图片偏移量
	int two = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before init, because each @ViewInject field stays null until then and
		// init uses all of them.
		ViewUtils.inject(this);
		// The manager must exist and receive dispatchCreate before getView starts any child; with
		// singleMode true it keeps at most one child resumed at a time.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Order matters here: the offsets must be set before any page change can animate, and
	 * initIntent must fill viewList before initViewPager reads its size.
	 */
	private void init() {
		initImageView();
		initIntent();
		initViewPager();
		setOnclick();
	}

	/**
	 * Each child is started under a fixed id, and setTable later uses that id to look it up; the
	 * order of adds fixes pages 0, 1 and 2. Only the home child also gets a Bundle holding a
	 * serializable MyContext that wraps this activity.
	 */
	private void initIntent() {
		Intent homeIntent = new Intent(this,BeautyListActivity.class);
		MyContext context = new MyContext();
		context.setContext(this);
		Bundle bundle = new Bundle();
		bundle.putSerializable("context", context);
		homeIntent.putExtra("bundle", bundle);
		Intent classifyIntent = new Intent(this,ClassifyActivity.class);
		Intent attentionIntent = new Intent(this,AttentionActivity.class);
		viewList = new ArrayList<View>();
		viewList.add(getView("home", homeIntent));
		viewList.add(getView("classify", classifyIntent));
		viewList.add(getView("attention", attentionIntent));
	}


	private void initImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.huadong).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Indicator stops are 0, a fifth and two fifths of the screen width, for pages 0, 1 and 2.
		// On a 1080-pixel screen, one is 216 and two is 432, and integer division drops any
		// remainder.
		one = screenW/5;// 动画图片偏移量
		two = screenW*2/5;
	}
	
	private void setOnclick() {
		homePagerAttention.setOnClickListener(this);
		homePagerClassify.setOnClickListener(this);
		homePagerRecommend.setOnClickListener(this);
	}

	private View getView(String id,Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

	private void initViewPager(){
		// The limit equals the page count, 3, so the pager keeps every child's view attached
		// instead of destroying the pages that are not next to the current one.
		homePagerViewPager.setOffscreenPageLimit(viewList.size());
		homePagerViewPager.setAdapter(new ViewPagerAdapter(viewList));
		homePagerViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		homePagerViewPager.setCurrentItem(0);
	}
	
	/**
	 * ViewPager的适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The adapter never builds views; it hands back the same prebuilt decor views, so each
		 * page's key object is the view itself and isViewFromObject needs only identity.
		 */
		private ArrayList<View> list;

		public ViewPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		/**
		 * Adding and removing reuse the list's view at that position, so a page can be detached
		 * and added again without restarting its child.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}
	}
	/**
	 * Only onPageSelected does work. Each case picks a TranslateAnimation from the stop of
	 * currIndex to the stop of the new page.
	 */
	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			setTable(arg0);
			Animation animation = null;
			// A move from page 0 to page 2 on a 1080-pixel screen runs x from 0 to 432.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					Log.i("sysout", "11111111");
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;

			default:
				break;
			}
			// currIndex must change only after the switch, which reads it as the previous page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			huadongLabel.startAnimation(animation);
		}
		
	}
	
	/**
	 * Resumes the manager's current child. For pages 1 and 2 it calls init on the child found
	 * under that page's id, so those pages reload each time they are shown; page 0's child is
	 * looked up but receives no call.
	 */
	private void setTable(int index) {
		homePagerViewPager.setCurrentItem(index);
		if (activityManager != null) {
			activityManager.dispatchResume();
			Activity subActivity;
			switch (index) {
			case 0:
				subActivity = activityManager.getActivity("home");
				if (subActivity != null) {
					boolean isBeautyList = subActivity instanceof BeautyListActivity;
				}
				break;
			case 1:
				subActivity = activityManager.getActivity("classify");
				if(subActivity !=null && subActivity instanceof ClassifyActivity){
					((ClassifyActivity)subActivity).init();
				}
				break;
			case 2:
				subActivity = activityManager.getActivity("attention");
				if (subActivity != null && subActivity instanceof AttentionActivity) {
					((AttentionActivity) subActivity).init();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs map to the viewList order: recommend shows the home child at page 0, classify page
		// 1 and attention page 2. A change of page then fires onPageSelected, which moves the
		// indicator.
		switch (v.getId()) {
		case R.id.homepager_recommend :
			homePagerViewPager.setCurrentItem(0);
			break;
		case R.id.homepager_attention :
			homePagerViewPager.setCurrentItem(2);
			break;
		case R.id.homepager_classify :
			homePagerViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The three embedded pages are destroyed with this one.
		activityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
