package com.zalnelix.phone.android.makeupsecond.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章详情页
 */
public class ArticalDetailActivity extends FragmentActivity implements AppConst,ServerConfig,Html.ImageGetter {
	
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ImageView page5;
	@ViewInject(R.id.input_et)
	private EditText inputEt;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private GridView gView6;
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
	private String nickname;
	
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	
	/**
	 * ImagesAdapter reads this list directly, with no copy. Changes appear only after the adapter
	 * is notified, and every position it binds must still exist here.
	 */
	List<ProductDetailBean> imagesList = new ArrayList<ProductDetailBean>();
	
	/**
	 * Binds one product card per entry of imagesList. Rows are recycled, so each bind must reset
	 * any visibility that a previous row may have changed.
	 */
	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ImageViewHolder holder;
			if (convertView == null) {

				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this).inflate(
						R.layout.index_product_img_item_gallery, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.activity_img);
				holder.load_img = (GifView) convertView
						.findViewById(R.id.load_img);
				holder.load_img.setGifImage(R.drawable.anim);
				// The image view's tag holds its loading spinner, so the load callback can find
				// and hide the spinner from the view alone.
				holder.img.setTag(holder.load_img);
				holder.price = (TextView) convertView.findViewById(R.id.product_price);
				holder.nickname = (TextView) convertView.findViewById(R.id.product_name);
				holder.butlayout = (RelativeLayout) convertView.findViewById(R.id.buy_layout);
				holder.prod_name = (TextView) convertView.findViewById(R.id.prod_all_name);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ImageViewHolder) convertView.getTag();
			}
			
			// A recycled row may have had its spinner hidden by an earlier completed load, so it
			// is shown again before the new image starts loading.
			holder.load_img.setVisibility(View.VISIBLE);
	
			
			if(imagesList.get(position).prod_name != null && imagesList.get(position).prod_name.equals("") == false)
			{
				holder.prod_name.setText(imagesList.get(position).prod_name);
			}
			
			// The buy area appears only when there is a non-null, non-empty buy_url. The click
			// listener is replaced on every bind, so it always uses this row's position rather
			// than the one the recycled view was first built for.
			if(imagesList.get(position).buy_url != null && imagesList.get(position).buy_url.equals("") == false)
			{
				holder.butlayout.setVisibility(View.VISIBLE);
				holder.butlayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logs the buy tap with the stored login user id, which defaults to ""
						// when none is saved, and the target URL, before opening the in-app buy
						// page.
						EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页-宝贝购买button点击", PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(ArticalDetailActivity.this, "login_userid", ""), imagesList.get(position).buy_url);
						
						Intent intent = new Intent(ArticalDetailActivity.this, BuyWebActivity.class);
						intent.putExtra("buy_url", imagesList.get(position).buy_url);
						startActivity(intent);
					}
				});
			}
			else
			{
				holder.butlayout.setVisibility(View.GONE);
			}
			
			if(imagesList.get(position).prod_nickname != null && imagesList.get(position).prod_nickname.equals("") == false)
			{
				holder.nickname.setText(imagesList.get(position).prod_nickname);
				holder.nickname.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.nickname.setVisibility(View.GONE);
			}
			
			holder.price.setText("￥"+imagesList.get(position).prod_price);
			
			// On success the callback clears the placeholder background, hides the spinner found
			// through the view's tag, and shows the bitmap.
			imageloader.displayImage(imagesList.get(position).prod_pic,
					holder.img, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setBackgroundResource(0);
							((GifView)view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});

			return convertView;
		}
	}
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ImageViewHolder {
		private ImageView img;
		private GifView load_img;
		private TextView price;
		private TextView nickname;
		private TextView prod_name;
		private RelativeLayout butlayout;
	}
	/**
	 * Keeps the six page dots in step with the pager. Selecting page n, for n from 1 to 5,
	 * rebuilds grid gView(n+1) from expressionImages n and expressionImageNames n. Page 0 only
	 * updates the dots.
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

				// The adapter and listener are rebuilt each time this page is selected, not once.
				// Pages 1 to 4 always show 28 cells, so their image arrays need at least 28
				// entries or this loop throws ArrayIndexOutOfBoundsException.
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem2 = new HashMap<String, Object>();
					listItem2.put("image", expressionImages1[i]);
					listItems2.add(listItem2);
				}

				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems2, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter1);

				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						// Position is always below 28 here. With an array of 28 or more, the
						// modulo leaves the index unchanged, for example 27 % 28 = 27. The name
						// lookup below uses position with no modulo, so the name array needs at
						// least as many entries as the grid has cells.
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages1[position
										% expressionImages1.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[position]);
						// The cell named "[b27]" works as a delete key through Utils.delEditText,
						// and nothing is inserted for it.
						if (spannableString.toString().equals("[b27]")) {
							Utils.delEditText(inputEt);
						} else {
							// The span covers the whole name code, so the field's text keeps the
							// textual code while the picture is drawn in its place.
							// SPAN_EXCLUSIVE_EXCLUSIVE stops text typed right before or after the
							// code from joining the span.
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames1[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem3 = new HashMap<String, Object>();
					listItem3.put("image", expressionImages2[i]);
					listItems3.add(listItem3);
				}

				SimpleAdapter simpleAdapter3 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems3, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter3);

				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages2[position
										% expressionImages2.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames2[position]);
						// On this page the delete cell is the one named "[c27]".
						if (spannableString.toString().equals("[c27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames2[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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

				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem4 = new HashMap<String, Object>();
					listItem4.put("image", expressionImages3[i]);
					listItems4.add(listItem4);
				}
				SimpleAdapter simpleAdapter4 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems4, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView4.setAdapter(simpleAdapter4);

				gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages3[position
										% expressionImages3.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames3[position]);
						// On this page the delete cell is the one named "[d27]".
						if (spannableString.toString().equals("[d27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames3[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem5 = new HashMap<String, Object>();
					listItem5.put("image", expressionImages4[i]);
					listItems5.add(listItem5);
				}

				SimpleAdapter simpleAdapter5 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems5, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView5.setAdapter(simpleAdapter5);

				gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages4[position
										% expressionImages4.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames4[position]);
						// On this page the delete cell is the one named "[e27]".
						if (spannableString.toString().equals("[e27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames4[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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

				List<Map<String, Object>> listItems6 = new ArrayList<Map<String, Object>>();

				// The last page has only 20 cells, so expressionImages5 and expressionImageNames5
				// need at least 20 entries.
				for (int i = 0; i < 20; i++) {
					Map<String, Object> listItem6 = new HashMap<String, Object>();
					listItem6.put("image", expressionImages5[i]);
					listItems6.add(listItem6);
				}
				SimpleAdapter simpleAdapter6 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems6, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView6.setAdapter(simpleAdapter6);

				gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						// A new bitmap is decoded from resources on every tap. It is not cached
						// between taps.
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages5[position
										% expressionImages5.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames5[position]);
						// On this 20-cell page the delete cell is the one named "[f19]".
						if (spannableString.toString().equals("[f19]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames5[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							inputEt.append(spannableString);
						}
					}

				});
				break;
			}
		}
	}

}
