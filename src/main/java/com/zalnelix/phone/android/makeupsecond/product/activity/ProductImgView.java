/*
 * Full-screen gallery of a product's images, taken from the ProductDetailBean in the launching
 * intent and opened at the intent's "index". onCreate reads the intent, sets up the image loader,
 * copies prod_img_list into imagesList and binds it to the EcoGalleryOne through ImagesAdapter,
 * then toggles the title bar after one second. nowPosition is shared by the arrow buttons and the
 * selection listener: the arrows step the selection by one, and the listener updates the counter
 * and arrow images. Tapping any image closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.view.EcoGalleryAdapterView;
import com.zalnelix.phone.android.makeupsecond.activity.view.EcoGalleryOne;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductImgListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProductImgView extends BaseActivity{

    @ViewInject(R.id.images)
    EcoGalleryOne images;

    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;

    private ImageLoader imageloader;

    /**
     * Start position from the intent, 0 by default, applied with setSelection at the end of
     * initImageGallery.
     */
    private int index = 0;
    private DisplayImageOptions options;
    /**
     * Used only for the delayed title toggle; onDestroy clears its queue.
     */
    private Handler handler;

    /**
     * Stays null if the intent lacks it or the cast fails, because getIntentInfo swallows
     * exceptions; initImageGallery needs it non-null.
     */
    private ProductDetailBean productBean = null;
    private List<ProductImgListBean> imagesList = new ArrayList<ProductImgListBean>();
    boolean commentLoad = false;
    boolean canZan = true;
    
    @ViewInject(R.id.title_lv)
	RelativeLayout titleLayout;
    
    @ViewInject(R.id.left_imageView)
    ImageView left_imageView;
    @ViewInject(R.id.right_imageView)
    ImageView right_imageView;
    @ViewInject(R.id.count_textView)
    TextView count_textView;
    
    private int totalImg = 0;
    /**
     * Index of the selected image, written by the selection listener and stepped by the arrow
     * handlers.
     */
    private int nowPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_img_view);
        ViewUtils.inject(this);
        setTitle("查看图片");
        initTitleBackView();

        handler = new Handler();
        getIntentInfo();

        initBitmapUtil();

        initImageGallery();
        // After 1000 ms the title bar is toggled once, fading out if it is visible and in if not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleTitleLayout();
            }
        },1000);


    }
    
    @OnClick(R.id.left_imageView) 
    public void leftImageClick(View view){
    	// Stops at the first image; the pre-decrement changes nowPosition before selecting, and
    	// the selection listener then writes the same value back.
    	if(nowPosition > 0){
    		images.setSelection(--nowPosition);
    	}
    }
    
    @OnClick(R.id.right_imageView) 
    public void rightImageClick(View view){
    	// Stops at the last image, mirroring the left arrow with a pre-increment.
    	if(nowPosition < imagesList.size()-1){
    		images.setSelection(++nowPosition);
    	}
    }
    
    /**
     * The final visibility is set only in onAnimationEnd, and clearAnimation stops any fade still
     * running before the new one starts.
     */
    private void toggleTitleLayout() {
		if (titleLayout.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			anim.setAnimationListener( new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					titleLayout.setVisibility(View.GONE);
				}
			});
			titleLayout.clearAnimation();
			titleLayout.startAnimation(anim);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			anim.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					titleLayout.setVisibility(View.VISIBLE);
				}
			});
			titleLayout.clearAnimation();
			titleLayout.startAnimation(anim);
			
		}
	}

    private void initBitmapUtil() {
        imageloader = ImageLoader.getInstance();
        // Unlike the list screen there is no failure image; pictures are scaled EXACTLY to the
        // view and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Any exception leaves productBean null and index at 0.
     */
    public void getIntentInfo() {
        try {
            Intent gintent = getIntent();
            productBean = (ProductDetailBean) gintent.getSerializableExtra("productBean");
            index = gintent.getIntExtra("index", 0);
        }
        catch (Exception e) {

        }
    }

    public void initImageGallery() {
    	totalImg = productBean.prod_img_list.length;
    	// The counter starts as "1/N" before any selection event, e.g. three images show "1/3".
    	count_textView.setText("1/"+totalImg);
        for (int i = 0; i < productBean.prod_img_list.length; i++) {
            imagesList.add(productBean.prod_img_list[i]);
        }
        ImagesAdapter adapter = new ImagesAdapter();
        images.setAdapter(adapter);
        images.setSpacing(10);
        adapter.notifyDataSetChanged();
        
        images.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent,
					View view, int position, long id) {
				nowPosition = position;
				count_textView.setText(""+(position+1)+"/"+totalImg);
				// At the last image the right arrow takes its pressed drawable and at the first
				// the left arrow its plain one; between them both change, and with a single image
				// both end cases apply.
				if(nowPosition == imagesList.size()-1){
                    right_imageView.setImageResource(R.drawable.product_right_press);
                }
                if(nowPosition == 0){
                    left_imageView.setImageResource(R.drawable.product_left);
                }
                if(nowPosition > 0 && nowPosition < imagesList.size()-1){
                    right_imageView.setImageResource(R.drawable.product_right);
                    left_imageView.setImageResource(R.drawable.product_left_press);
                }
			}
			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {}
        });
        // A tap on any image closes the viewer.
        images.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                finish();
            }
        });
        // The starting index is applied after the adapter and listeners are in place.
        images.setSelection(index);
    }


    /**
     * Holds a row's image and GIF spinner so recycled views skip findViewById.
     */
    static class ImageViewHolder{
        private ImageView img;
        private GifView load_img;
    }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if(convertView == null){
                holder  = new ImageViewHolder();
                convertView = LayoutInflater.from(ProductImgView.this).
                        inflate(R.layout.product_img_view_gallery, null);
                holder.img = (ImageView) convertView.findViewById(R.id.activity_img);
                holder.load_img = (GifView) convertView.findViewById(R.id.load_img);
                holder.load_img.setGifImage(R.drawable.anim);
                // The spinner is stored as the image's tag so the load listener, which receives
                // only the view, can hide it.
                holder.img.setTag(holder.load_img);
                convertView.setTag(holder);
            }else{
                holder = (ImageViewHolder) convertView.getTag();
            }
            // Shown again on every bind because a recycled view may have hidden it for an earlier
            // image.
            holder.load_img.setVisibility(View.VISIBLE);
            imageloader.displayImage(imagesList.get(position).img_url,holder.img, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Clears the background, hides the spinner and sets the bitmap;
                            // SimpleImageLoadingListener does nothing on failure, so the spinner
                            // stays visible then.
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((ImageView)view).setBackgroundResource(0);
                            ((GifView)view.getTag()).setVisibility(View.GONE);
                            ((ImageView)view).setImageBitmap(loadedImage);
                        }
                    });
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending title toggle so it does not run after the activity is destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
