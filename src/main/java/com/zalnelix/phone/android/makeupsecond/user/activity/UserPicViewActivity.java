/*
 * Shows a swipeable full-screen gallery of the pictures passed in the "list" extra, opening at the
 * "index" extra. onCreate reads the extras, sets up the image loader, fills the gallery and, after
 * one second, toggles the title bar with a fade. The gallery's selection listener and the two
 * arrow buttons share nowPosition: the arrows move it within bounds and call setSelection, and the
 * listener writes it back along with the counter text and arrow images. Each cell loads the first
 * non-empty picture address of its bean and hides its spinner once the bitmap arrives. Tapping a
 * picture closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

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
import com.zalnelix.phone.android.makeupsecond.user.bean.UserPicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class UserPicViewActivity extends BaseActivity {
    private Handler handler;

    @ViewInject(R.id.count_textView)
    TextView count_textView;
    @ViewInject(R.id.images)
    EcoGalleryOne images;
    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;
    @ViewInject(R.id.left_imageView)
    ImageView left_imageView;
    @ViewInject(R.id.right_imageView)
    ImageView right_imageView;
    @ViewInject(R.id.title_lv)
    RelativeLayout titleLayout;// 标题布局

    /**
     * Position the gallery opens at; it stays 0 when the extra is missing.
     */
    private int index = 0;

    private DisplayImageOptions options; // 配置信息
    private ImageLoader imageLoader = null;

    private ArrayList<UserPicBean> productBean = null;

    ArrayList<UserPicBean> imagesList = new ArrayList<UserPicBean>();

    boolean commentLoad = false;// 评论是否加载完成
    boolean canZan = true;// 是否可以点赞
    private int totalImg = 0;
    /**
     * Current gallery position, always kept between 0 and imagesList.size() - 1 by the arrow
     * handlers and onItemSelected.
     */
    private int nowPosition = 0;// 当前点击的图

    /** Called when the activity is first created. */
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

        // 1秒后隐藏标题栏
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Flips whatever state the title bar is in after 1000 ms; if it is visible then,
                // it fades out.
                toggleTitleLayout();
            }
        }, 1000);
    }

    @OnClick(R.id.left_imageView)
    public void leftImageClick(View view) {
        // Moves left only when not at the first picture, so position 0 never goes to -1.
        if (nowPosition > 0) {
            images.setSelection(--nowPosition);
        }
    }

    @OnClick(R.id.right_imageView)
    public void rightImageClick(View view) {
        // Moves right only when not at the last picture: with 3 pictures at position 2, the click
        // does nothing.
        if (nowPosition < imagesList.size() - 1) {
            images.setSelection(++nowPosition);
        }
    }

    /**
     * 标题栏显示和消失
     */
    private void toggleTitleLayout() {
        // The visibility changes only in onAnimationEnd, so the bar stays visible and drawn while
        // it fades out.
        if (titleLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    titleLayout.setVisibility(View.GONE);
                }
            });
            // Stops any fade still running, so a new toggle is not overtaken by an earlier
            // animation's end callback.
            titleLayout.clearAnimation();
            titleLayout.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            });
            titleLayout.clearAnimation();
            titleLayout.startAnimation(anim);
        }
    }

    private void initBitmapUtil() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public void getIntentInfo() {
        try {
            Intent gintent = getIntent();
            // Any exception here is caught and ignored, leaving productBean and index as they
            // were.
            productBean = (ArrayList<UserPicBean>) gintent.getSerializableExtra("list");
            index = gintent.getIntExtra("index", 0);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化 图片浏览区
     */
    public void initImageGallery() {
        // The counter starts at "1/" plus the total, and each selection replaces it with position
        // + 1 over the same total.
        totalImg = productBean.size();
        count_textView.setText("1/" + totalImg);

        // The adapter, arrow handlers and selection listener all read imagesList, not productBean.
        for (int i = 0; i < productBean.size(); i++) {
            imagesList.add(productBean.get(i));
        }

        ImagesAdapter mGalleryViewAdapter = new ImagesAdapter();

        images.setAdapter(mGalleryViewAdapter);
        images.setSpacing(10);
        mGalleryViewAdapter.notifyDataSetChanged();

        images.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                nowPosition = position;
                count_textView.setText((position + 1) + "/" + totalImg);
                // With one picture, both the last and the first branches run and the middle branch
                // is skipped; with 3 pictures, position 1 sets both arrows in the middle branch.
                if (nowPosition == imagesList.size() - 1) {
                    right_imageView.setImageResource(R.drawable.product_right_press);
                }
                if (nowPosition == 0) {
                    left_imageView.setImageResource(R.drawable.product_left);
                }
                if (nowPosition > 0 && nowPosition < imagesList.size() - 1) {
                    right_imageView.setImageResource(R.drawable.product_right);
                    left_imageView.setImageResource(R.drawable.product_left_press);
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
            }
        });

        images.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                // Tapping any picture closes the viewer.
                finish();
            }
        });

        // 选中传入的位置
        images.setSelection(index);
    }

    static class ImageViewHolder {
        private ImageView img;// 直接显示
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
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(UserPicViewActivity.this).inflate(
                        R.layout.product_img_view_gallery, null);
                holder.img = (ImageView) convertView.findViewById(R.id.activity_img);
                holder.load_img = (GifView) convertView.findViewById(R.id.load_img);
                holder.load_img.setGifImage(R.drawable.anim);
                // The spinner is stored as the image view's tag so the load listener can hide it.
                holder.img.setTag(holder.load_img);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            String url;
            // Shown again on every bind because a recycled cell may have hidden it for an earlier
            // picture.
            holder.load_img.setVisibility(View.VISIBLE);
            // Picks img_full, else img_half_left, else img_half_right, treating null and "" alike
            // for the first two.
            if (imagesList.get(position).img_full != null && !imagesList.get(position).img_full.equals("")) {
                url = imagesList.get(position).img_full;
            } else {
                if (imagesList.get(position).img_half_left != null
                        && !imagesList.get(position).img_half_left.equals("")) {
                    url = imagesList.get(position).img_half_left;
                } else {
                    url = imagesList.get(position).img_half_right;
                }
            }
            // When every address is empty no load starts, and the spinner stays visible.
            if (url != null && !url.equals("")) {
                imageLoader.displayImage(url, holder.img, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On load the background is cleared, the spinner hidden and the bitmap
                        // set.
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((ImageView) view).setBackgroundResource(0);
                        ((GifView) view.getTag()).setVisibility(View.GONE);
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                });
            }
            return convertView;
        }
    }
}
