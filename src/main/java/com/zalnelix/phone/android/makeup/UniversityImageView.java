/*
 * Shows full-size pictures from the shared view image cache in an ImageSwitcher, chosen from a
 * gallery of thumbnails. onCreate drops the title bar and reads the intent. It then collects the
 * bitmaps still held by GlobalCache's soft references, wraps each in an ImageView kept in images,
 * and hands that list to the thumbnail adapter. Selecting a thumbnail fades the switcher to the
 * drawable at the same index, because the gallery and the switcher both index images. The back
 * icon finishes the activity.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zalnelix.phone.android.makeup.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.makeup.util.GlobalCache;

public class UniversityImageView extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	private String tag = "UniversityImageView";

	private ArrayList bitmaps;
	private List images;
	private List imageViews;
	private ImageSwitcher imageSwitcher;
	private Gallery gallery;

	private String type;
	private String name;
	private ColonelInfo colonelInfo;
	private ColonelInfo otherInfo;
	private String showName = null;

	private ImageView backButton = null;
	private HashMap cache = null;

	AsyncImageViewLoader adapter = null;

	public static List getImages(UniversityImageView view) {
		return view.images;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_colonel_images);
		
		readIntent();

		// initEmpty fills bitmaps, which initImages then reads, so this order is needed.
		initEmpty();
		initImages();
		initBackButton();
	}

	private void initImages() {
		images = new ArrayList();

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		// The factory is set before any image is shown, because the switcher builds its two child
		// views from makeView.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		for (int i = 0; i < bitmaps.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap((Bitmap) bitmaps.get(i));
			images.add(imageView);
		}

		gallery = (Gallery) findViewById(R.id.product_gallery);
		gallery.setAdapter(new GalleryImageAdapter(this, this));
		gallery.setOnItemSelectedListener(this);
	}

	private void readIntent() {
		try {
			Intent intent = getIntent();
			type = intent.getStringExtra("type");
			name = intent.getStringExtra("name");
			colonelInfo=(ColonelInfo)intent.getSerializableExtra("universityClass");
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	private void initBackButton() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener(this));
	}



	/** The pictures shown are the detail pictures still held in GlobalCache. */
	private void initEmpty() {
		bitmaps = new ArrayList();
		// Each cache entry is taken as a SoftReference to a Bitmap; entries the system has already
		// reclaimed give null and are skipped, so there can be fewer pictures than cache entries.
		for (Object ref : GlobalCache.getInstance().getViewImageCache()) {
			Bitmap bitmap = (Bitmap) ((SoftReference) ref).get();
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
	}



	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// position indexes images directly because the gallery adapter serves the same list in the
		// same order.
		imageSwitcher.setImageDrawable(((ImageView) images.get(position)).getDrawable());
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		// Transparent background, and the picture is scaled to fit inside a frame that fills the
		// parent.
		imageView.setBackgroundColor(0x00000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}


	static class BackClickListener implements View.OnClickListener {
		private final UniversityImageView host;

		BackClickListener(UniversityImageView host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Thumbnails for the gallery, one per picture in the host's images. */
	static class GalleryImageAdapter extends BaseAdapter {
		private final Context context;
		private final UniversityImageView host;

		GalleryImageAdapter(Context context, UniversityImageView host) {
			this.context = context;
			this.host = host;
		}

		@Override
		public int getCount() {
			return getImages(host).size();
		}

		@Override
		public Object getItem(int position) {
			return getImages(host).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new thumbnail view on every call, sharing the drawable of the full-size view; the
			// 120 by 120 size is in pixels.
			ImageView thumb = new ImageView(context);
			thumb.setImageDrawable(((ImageView) getImages(host).get(position)).getDrawable());
			thumb.setAdjustViewBounds(true);
			thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			thumb.setLayoutParams(new Gallery.LayoutParams(120, 120));
			return thumb;
		}
	}
}
