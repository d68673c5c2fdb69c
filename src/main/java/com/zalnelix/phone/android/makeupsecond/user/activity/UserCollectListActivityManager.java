/*
 * Hosts the collection screen as a two-page ViewPager, with page 0 for articles and page 1 for
 * products. It has a pair of tab labels and a text/picture display toggle. onCreate binds
 * annotated views with xUtils ViewUtils, reads the login user id and name from preferences, and
 * attaches a FragmentAdapter over the two fragments. Tapping a tab moves the pager and restyles
 * the tabs. Swiping reaches onPageSelected, which records the current page in ArticleList and
 * clicks the matching tab, so both paths share the same styling and analytics. The toggle changes
 * the display mode of whichever fragment ArticleList points to.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.adapter.FragmentAdapter;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;

import java.util.ArrayList;

public class UserCollectListActivityManager extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.tv_collect_ArticleList)
	private TextView collectArticleListTv;
	@ViewInject(R.id.tv_collect_ProductsList)
	private TextView collectProductsListTv;
	@ViewInject(R.id.tv_collect_wor)
	private TextView collectworTv;
	@ViewInject(R.id.tv_collect_pic)
	private TextView collectpicTv;
	@ViewInject(R.id.vp_collectlist_container)
	private ViewPager collectListViewPager;

	/**
	 * Filled in onCreate from the "login_userid" preference, with an empty string as the default,
	 * and sent with every analytics event here.
	 */
	protected static String uid = null;
	protected String uname = null;

	/**
	 * True while page 0 (articles) is selected; it is changed only in onPageSelected and decides
	 * which fragment the toggle updates.
	 */
	private boolean ArticleList = true;
	private UserCollectListArticleFragment articleFragment = new UserCollectListArticleFragment();
	private UserCollectListProductsFragment productFragment = new UserCollectListProductsFragment();
	private FragmentAdapter collectListFragmentAdapter = null;
	/**
	 * The insertion order fixes the page indexes: the article fragment is 0 and the product
	 * fragment is 1, matching setCurrentItem and onPageSelected.
	 */
	public ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_activity_collect_manager);
		// Must run after setContentView, so that the @ViewInject fields find their views and the
		// @OnClick methods get bound.
		ViewUtils.inject(this);

		uid = PreferenceUtil.getAgency(UserCollectListActivityManager.this)
				.getShared(UserCollectListActivityManager.this, "login_userid",
						"");
		uname = PreferenceUtil.getAgency(UserCollectListActivityManager.this)
				.getShared(UserCollectListActivityManager.this, "login_username",
						"");

		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("我的收藏");

		initTitleBackView();
		
		// 文章和产品列表
		fragmentlist.add(articleFragment);
		fragmentlist.add(productFragment);
		collectListFragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager(), fragmentlist);
		collectListViewPager.setAdapter(collectListFragmentAdapter);
		collectListFragmentAdapter.notifyDataSetChanged();
		collectListViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Shows the title bar's back view and finishes the activity when it is tapped.
	 */
	protected void initTitleBackView() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@OnClick(R.id.tv_collect_ArticleList)
	public void showArticleList(View view) {
		// Smooth-scrolls to the article page; the selected tab gets the tab drawable and pink
		// text, and the other tab gets tab_p and black.
		collectListViewPager.setCurrentItem(0, true);
		collectProductsListTv.setBackgroundResource(R.drawable.tab_p);
		collectProductsListTv.setTextColor(Color.parseColor("#FF000000"));
		collectArticleListTv.setBackgroundResource(R.drawable.tab);
		collectArticleListTv.setTextColor(Color.parseColor("#FF88D4"));
		EventHook.getInstance(this).sendEventMsg("收藏页-文章列表", uid, "");
	}

	@OnClick(R.id.tv_collect_ProductsList)
	public void showProductsList(View view) {
		collectListViewPager.setCurrentItem(1, true);
		collectProductsListTv.setBackgroundResource(R.drawable.tab);
		collectProductsListTv.setTextColor(Color.parseColor("#FF88D4"));
		collectArticleListTv.setBackgroundResource(R.drawable.tab_p);
		collectArticleListTv.setTextColor(Color.parseColor("#FF000000"));
		EventHook.getInstance(this).sendEventMsg("收藏页-产品列表", uid, "");
	}

	@OnClick(R.id.tv_collect_wor)
	private void onWor(View view) {
		collectworTv.setBackgroundResource(R.drawable.word_pass);
		collectpicTv.setBackgroundResource(R.drawable.pic);
		// The new mode is written into the fragment for the current page before it is asked to
		// redraw.
		if (ArticleList) {
			articleFragment.isList = true;
			articleFragment.updataview();
		} else {
			productFragment.isproductlist = true;
			productFragment.productUpdataView();
		}
		EventHook.getInstance(this).sendEventMsg("收藏页-切换文字", uid, "");
	}

	@OnClick(R.id.tv_collect_pic)
	private void onPic(View view) {
		collectworTv.setBackgroundResource(R.drawable.word);
		collectpicTv.setBackgroundResource(R.drawable.pic_pass);
		if (ArticleList) {
			articleFragment.isList = false;
			articleFragment.updataview();
		} else {
			productFragment.isproductlist = false;
			productFragment.productUpdataView();
		}
		EventHook.getInstance(this).sendEventMsg("收藏页-切换图片", uid, "");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		switch (arg0) {
		case 0:
			ArticleList = true;
			// performClick runs showArticleList, so a swipe restyles the tabs and logs the same
			// event as a tap.
			collectArticleListTv.performClick();
			if (ArticleList) {
				// Each fragment keeps its own mode across page switches, so the toggle icons are
				// reset to match the mode of the fragment now shown.
				if (articleFragment.isList) {
					collectworTv.setBackgroundResource(R.drawable.word_pass);
					collectpicTv.setBackgroundResource(R.drawable.pic);
				} else {
					collectworTv.setBackgroundResource(R.drawable.word);
					collectpicTv.setBackgroundResource(R.drawable.pic_pass);
				}
			}
			break;
		case 1:
			ArticleList = false;
			// Same as for page 0: the click runs showProductsList, and then the toggle icons
			// follow the product fragment's isproductlist.
			collectProductsListTv.performClick();
			if (!ArticleList) {
				if (productFragment.isproductlist) {
					collectworTv.setBackgroundResource(R.drawable.word_pass);
					collectpicTv.setBackgroundResource(R.drawable.pic);
				} else {
					collectworTv.setBackgroundResource(R.drawable.word);
					collectpicTv.setBackgroundResource(R.drawable.pic_pass);
				}
			}
			break;

		}
	}
}
