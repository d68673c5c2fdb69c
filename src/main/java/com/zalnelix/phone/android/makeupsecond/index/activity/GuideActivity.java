package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;

/**
 * 首次安装的引导页，最后一页点"立即体验"进首页，并关掉下面的Welcome
 */
public class GuideActivity extends BaseActivity {

	private static final int[] PAGE_COLORS = { R.color.guide_page1, R.color.guide_page2, R.color.guide_page3 };
	private static final int[] PAGE_TEXTS = { R.string.guide_text1, R.string.guide_text2, R.string.guide_text3 };

	@ViewInject(R.id.viewpager)
	ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_guide);
		ViewUtils.inject(this);
		viewpager.setAdapter(new GuideAdapter());
	}

	private void start() {
		startActivity(new Intent(this, MainActivity.class));
		// Welcome waits under the guide until this broadcast finishes it
		sendBroadcast(new Intent(Welcome.FINISHWEL));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COLORS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.index_gudie_img, container, false);
			page.setBackgroundResource(PAGE_COLORS[position]);
			((TextView) page.findViewById(R.id.guide_text)).setText(PAGE_TEXTS[position]);
			Button guide_start = (Button) page.findViewById(R.id.guide_start);
			if (position == PAGE_COLORS.length - 1) {
				guide_start.setVisibility(View.VISIBLE);
				guide_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
