/*
 * Shows a read-only preview of an article being written, as a list whose blocks are either text or
 * a local image, and forwards the draft to the share-and-send screen. onCreate reads the draft
 * blocks and related values from the launching intent, sets up image loading and the buttons, then
 * binds the list. The send button passes those same values on and waits for a result. A result
 * code of 1 is passed back to the caller and closes the preview.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalWriteBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.TagBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ArticalPreviewActivity extends BaseActivity {
	private DisplayImageOptions optionsFull;
	private ImageLoader imageLoader;
	private PreviewAdapter preAdapter;
	private int screenWidth;
	@ViewInject(R.id.pre_lv)
	private ListView preLv;
	@ViewInject(R.id.title_back_btn)
	private Button backBtn;
	@ViewInject(R.id.send)
	private Button sendBtn;


	/**
	 * Both lists arrive under the "existTagZJ" and "exitsProductZJ" keys but are sent on under
	 * "existTag" and "exitsProduct", so the keys differ between the two screens.
	 */
	private ArrayList<ProductListItemBean> chosedProductListBackZJ = new ArrayList<ProductListItemBean>();
	private ArrayList<TagBean> backChosedTagListZJ = new ArrayList<TagBean>();
	ArrayList<ArticalWriteBean> writeList = new ArrayList<ArticalWriteBean>();
	String from = null;
	String imgFull = null;
	/**
	 * dbid and draftpos default to 0 when absent and are passed on unchanged.
	 */
	int dbId = 0;
	int draftPos = 0;
	/**
	 * Request code that onActivityResult matches to recognise the send screen's reply.
	 */
	private static int SEND_ARTICAL = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artical_priview_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		// Read before the adapter exists, because image rows scale each loaded bitmap against this
		// width.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		imageLoader = ImageLoader.getInstance();
		// Images show a white placeholder while loading, are cached in memory and on disk, and
		// decode as RGB_565, which uses two bytes per pixel instead of four.
		optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		initTitle();
		initListView();
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		writeList = (ArrayList<ArticalWriteBean>) intent.getSerializableExtra("list");
		from = intent.getStringExtra("from");
		imgFull = intent.getStringExtra("imgfull");
		dbId = intent.getIntExtra("dbid", 0);
		draftPos = intent.getIntExtra("draftpos", 0);

		chosedProductListBackZJ = (ArrayList<ProductListItemBean>) intent.getSerializableExtra("exitsProductZJ");
		backChosedTagListZJ = (ArrayList<TagBean>) intent.getSerializableExtra("existTagZJ");
	}

	private void initListView() {
		preAdapter = new PreviewAdapter(writeList);
		preLv.setAdapter(preAdapter);

	}

	private void initTitle() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticalPreviewActivity.this, ArticalSendShareActivity.class);
				intent.putExtra("list", writeList);
				intent.putExtra("from", from);
				intent.putExtra("imgfull", imgFull);
				intent.putExtra("dbid", dbId);
				intent.putExtra("draftpos", draftPos);
				intent.putExtra("existTag", backChosedTagListZJ);
				intent.putExtra("exitsProduct", chosedProductListBackZJ);
				ArticalPreviewActivity.this.startActivityForResult(intent, SEND_ARTICAL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the send screen counts; any other result, including leaving that
		// screen with back, keeps the preview open.
		if (requestCode == SEND_ARTICAL && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	class PreviewAdapter extends BaseAdapter {
		ArrayList<ArticalWriteBean> list;

		class ViewHolder {
			TextView textTv;
			ImageView imgv;
			FrameLayout full_layout;
			GifView load_image_full;
		}

		public PreviewAdapter(ArrayList<ArticalWriteBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			ArticalWriteBean bean = list.get(position);
			if (convertView == null) {
				ArticalPreviewActivity.this.getLayoutInflater();
				convertView = LayoutInflater.from(ArticalPreviewActivity.this)
						.inflate(R.layout.artical_preview_layout_item, null);
				vh = new ViewHolder();
				vh.textTv = (TextView) convertView.findViewById(R.id.text_ed);
				vh.imgv = (ImageView) convertView.findViewById(R.id.img_full_imv);
				vh.load_image_full = (GifView) convertView.findViewById(R.id.load_image_full);
				vh.load_image_full.setGifImage(R.drawable.anim);
				// The loading animation is stored as the ImageView's tag so the load listener,
				// which receives only the view, can find it and hide it.
				vh.imgv.setTag(vh.load_image_full);
				vh.full_layout = (FrameLayout) convertView.findViewById(R.id.full_framelayouts);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Flag "1" marks an image block whose getImgPath is a local file; any other flag is
			// shown as text.
			if (bean.getFlag().equals("1")) {
				vh.textTv.setVisibility(View.GONE);
				vh.full_layout.setVisibility(View.VISIBLE);
				String imguri = Uri.parse("file://" + bean.getImgPath()).toString();

				imageLoader.displayImage(imguri, vh.imgv, optionsFull, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// After the default handling, the loaded bitmap is passed to Utils.zoomImg
						// with the screen width, and the result replaces what the loader
						// displayed.
						super.onLoadingComplete(imageUri, view, loadedImage);
						((GifView) view.getTag()).setVisibility(View.GONE);
						((ImageView) view).setImageBitmap(Utils.zoomImg(loadedImage,
								ArticalPreviewActivity.this.screenWidth));
					}
				});
			} else {
				vh.textTv.setVisibility(View.VISIBLE);
				vh.full_layout.setVisibility(View.GONE);
				vh.textTv.setText(bean.getContent());
			}

			return convertView;
		}
	}
}
