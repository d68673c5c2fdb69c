/*
 * Displays images whose URLs arrive as one "|"-separated string in the "shop_pic" extra, first as
 * a grid of square thumbnails and then, on tapping one, in a full-screen pager opened at the same
 * position. onCreate configures BitmapUtils, reads the extra, wires the listeners and splits the
 * string, but both adapters are built only in onWindowFocusChanged, once the grid has a measured
 * width to size thumbnails from. The isenlarge flag is shared between the grid tap that shows the
 * pager and the page tap that hides it. Each page's save button writes the image under
 * PHOTO_SAVE_PATH, either by JPEG-compressing the bitmap decoded for that page or by copying the
 * BitmapUtils disk-cache file, and then asks the media scanner to pick it up.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

import uk.co.senab.photoview.PhotoView;

public class ShowPictrueActivity extends BaseActivity implements AppConst{
    @ViewInject(R.id.show_pic_grid)
    private GridView show_pic_grid;
    @ViewInject(R.id.vpg_show_pic)
    private ViewPager vpg_show_pic;
    @ViewInject(R.id.title_txt)
    private TextView title_txt;
    @ViewInject(R.id.main_reload)
    private ImageButton main_reload;

    @ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
    @ViewInject(R.id.request_error_layout)
    private LinearLayout request_error_layout;
	
    /**
     * Raw "|"-separated URL list from the intent; resolve splits it into resources.
     */
    private String resource;
    private String[] resources;
	BitmapUtils bitmapUtils;
	/**
	 * Measured grid width in pixels, read on first focus; each thumbnail is a square of grid_width
	 * / 3, so 1080 gives 360.
	 */
	private int grid_width  = 0; 
	/**
	 * True while the pager is shown; grid taps are ignored until a page tap hides the pager again.
	 */
	private boolean isenlarge = false;
    private PicturePagerAdapter pagerAdapter;
    private MyAdapter gridAdapter;
    /**
     * Decoded full images by page index, allocated in PicturePagerAdapter's constructor and filled
     * as each page finishes loading; a null entry makes save copy the cached file instead.
     */
    private Bitmap[] bitmap;
    /**
     * Set by the grid's thumbnail loads, not per image: any completed thumbnail sets imageShown,
     * any failed one clears imageLoadSuccess, and neither is reset afterwards.
     */
    private boolean imageShown = false;
    private boolean imageLoadSuccess = true;
    
    private BitmapDisplayConfig bitmapConfig = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.showpicture);
    	ViewUtils.inject(this);
    	bitmapUtils = new BitmapUtils(this);
    	// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded bitmap
    	// memory.
    	bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    	bitmapUtils.configDiskCacheEnabled(true);
    	bitmapUtils.configMemoryCacheEnabled(true);
    	
    	bitmapConfig = new BitmapDisplayConfig();
    	bitmapConfig.setShowOriginal(true);
    	
    	// getintent must run before resolve, which splits the string it reads; loading the data
    	// waits for window focus.
    	getintent();
    	initview();
    	resolve();
    }
    
    private void loaddata(){
    	// With no URLs, only the error layout is shown and gridAdapter stays null, so the next
    	// focus gain calls this again.
    	if(resources == null || resources.length == 0){
    		request_error_layout.setVisibility(View.VISIBLE);
    		return;
    	}
    	gridAdapter = new MyAdapter(this);
    	gridAdapter.setarrays(resources);
    	show_pic_grid.setAdapter(gridAdapter);
    	gridAdapter.notifyDataSetChanged();
    	
        List<RelativeLayout> views = new ArrayList<RelativeLayout>();
        for (int i = 0; i < resources.length; i++) {
        	// Every page is inflated up front, one per image, and the pager adapter hands them out
        	// by position; instantiateItem adds each to the pager, which throws for a page already in it.
        	RelativeLayout ll = (RelativeLayout) getLayoutInflater().inflate(R.layout.show_big_shop_pic, null);
            views.add(ll);
        }
        // Keeping every page within the offscreen limit means the pager keeps every page alive
        // once created.
        vpg_show_pic.setOffscreenPageLimit(resources.length);
        pagerAdapter = new PicturePagerAdapter(resources, views);
        vpg_show_pic.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }
    
    
    private void getintent(){
    	resource = getIntent().getStringExtra("shop_pic");
    }
    
    private void initview(){
    	title_txt.setText("店铺图片");
    	main_reload.setVisibility(View.VISIBLE);
    	main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	show_pic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Jumps the still-hidden pager to the tapped image before showing it over the
				// grid.
				if(!isenlarge){
					vpg_show_pic.setCurrentItem(position);
					vpg_show_pic.setVisibility(View.VISIBLE);
					isenlarge = true;
				}
			}
		});
    			
    	vpg_show_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    }
    
    private void resolve(){
        // The pipe is escaped because split takes a regex; "a.jpg|b.jpg" gives two URLs, and
        // trailing empty pieces such as the one after "a.jpg|" are dropped.
        resources = resource.split("\\|");
        for (int i = 0; i < resources.length; i++) {
        	System.out.println(resources[i]);
        }
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The grid has a real width only after layout, and the gridAdapter check keeps later focus
		// changes from rebuilding the adapters.
		if(hasFocus && gridAdapter == null){
			grid_width = show_pic_grid.getWidth();
			System.out.println("grid_width   "+grid_width);
			loaddata();
		}
	}

	/**
	 * Concatenates PHOTO_SAVE_PATH with the URL's last segment after creating the directory, so
	 * the constant has to end with a separator for the file to land inside it.
	 */
	private String getSavePath(String resourceUrl) {
		createDir(AppConst.PHOTO_SAVE_PATH);
		return AppConst.PHOTO_SAVE_PATH + this.getFileName(resourceUrl);
	}
	
	/**
	 * Returns false when the directory already exists and true otherwise, whatever mkdirs reports.
	 */
	public static boolean createDir(String destDirName) {  
	    File dir = new File(destDirName);  
	    if (dir.exists()) {
	        return false;  
	    }  
	    dir.mkdirs();  
	    return true;  
	}  
	
	/**
	 * Keeps the text after the last "/", so ".../a/b.jpg" gives "b.jpg" and a URL ending in "/"
	 * gives an empty name.
	 */
	private String getFileName(String resourceUrl) {
		String[] temp = resourceUrl.split("/");
		return temp[temp.length - 1];
	}
	
	 /**
	  * Grid adapter over the URL array; setarrays must be called before the grid asks for
	  * getCount, because res starts null.
	  */
	 private class MyAdapter extends BaseAdapter {
		 	private ImageLoader imageloader;
			private DisplayImageOptions options;
			private String[] res;
			private Context context;
			 private void setarrays(String[] res) {
				 this.res = res;
			}
			private MyAdapter(Context context) {
				 this.context = context;
				 imageloader = ImageLoader.getInstance();
				 options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			}

			public int getCount() {
				return res.length;
			}

			/**
			 * Items are identified by position alone; the URL itself is read from res in getView.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}
	
			public View getView(final int position, View convertView, ViewGroup parent) {
				// New cells are square ImageViews of grid_width / 3 with 5dp padding; recycled
				// cells keep that size and only get a new tag and image.
				if(convertView == null){
					convertView = new ImageView(context);
					convertView.setPadding(Utils.dipToPx(context,5), Utils.dipToPx(context,5), Utils.dipToPx(context,5), Utils.dipToPx(context,5));
					((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(grid_width / 3, grid_width / 3);
					convertView.setLayoutParams(lp);
				}
				convertView.setTag(position);
				imageloader.displayImage(res[position],(ImageView)convertView, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								imageLoadSuccess = false;
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								imageShown = true;
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				return convertView;
			}
		}
	
	// 自定义画廊PagerAdapter
    private class PicturePagerAdapter extends PagerAdapter {
        private String[] resources;
        private List<RelativeLayout> views;
        private ImageLoader imageloader;
    	private DisplayImageOptions options;
    	
        /**
         * Besides storing the views, allocates the activity's bitmap array with one slot per URL,
         * which the save handlers and load callbacks index by position.
         */
        public PicturePagerAdapter(String[] resources, List<RelativeLayout> views) {
        	imageloader = ImageLoader.getInstance();
        	options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.white_no)
        		.cacheInMemory(true)
        		.cacheOnDisk(true)
        		.build();
            this.resources = resources;
            this.views = views;
            bitmap = new Bitmap[resources.length];
        }
        
        @Override
        public int getCount() {
            return resources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the prepared RelativeLayout itself, returned by instantiateItem, so
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	((ViewPager) container).removeView((View)object);
        }
       
        @Override
        public Object instantiateItem(View container, final int position) {
        	// Each call looks up the prepared view for this position and sets its listeners,
        	// counter text and image anew.
        	PhotoView picView = (PhotoView) views.get(position).findViewById(R.id.show_pig_pic);
        	picView.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// Hiding the pager returns to the grid and lets the next thumbnail tap open it
    				// again.
    				vpg_show_pic.setVisibility(View.GONE);
    				isenlarge = false;
    			}
    		});
            
        	TextView now_pger = (TextView) views.get(position).findViewById(R.id.now_pger);
        	// The counter is one-based: position 2 of 5 shows "3/5".
        	now_pger.setText((position + 1) + "/" + resources.length);
        	
        	TextView save = (TextView) views.get(position).findViewById(R.id.save);
        	save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both checks read the grid's thumbnail flags, not the state of this page's
					// own image.
					if(!imageLoadSuccess){
						toastShort("图片加载失败！");
						return;
					}
					if(!imageShown){
						toastShort("请等待图片加载完成！");
						return;
					}
					
					File saveFile = new File(getSavePath(resources[position]));
					if(!saveFile.getParentFile().exists()){
						saveFile.getParentFile().mkdirs();
					}
			        // A file already present under the same name counts as saved; it is never
			        // overwritten.
			        if (saveFile.exists()){
			        	toastShort("图片已经保存！路径：" + saveFile.getAbsolutePath());
			        	return;
			        }
			        
			        // Without a decoded bitmap, copy the cached file instead
			        if(bitmap[position] == null){
			        	// Looks up the URL in the BitmapUtils disk cache; null means that cache
			        	// holds no file for it.
			        	File file = bitmapUtils.getBitmapFileFromDiskCache(resources[position]);
				        if (file == null){
 				        	toastShort("图片下载失败！");
				        	return;
				        }
				        
				        if(FileUtil.copyFile(file, saveFile)){
				        	toastShort("图片保存成功！路径：" + saveFile.getAbsolutePath());
				        }else{
							toastShort("图片保存失败！");
				        }
			        }else{
			        	OutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(saveFile);
							// Quality 100 is the highest JPEG setting, and the output is JPEG
							// whatever extension the URL carried.
							if (bitmap[position].compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
								toastShort("图片保存成功！路径：" + saveFile.getAbsolutePath());
							}else{
								toastShort("图片保存失败！");
							}
						}catch (FileNotFoundException e) {
							toastShort("图片保存失败！");
						} finally {
							// Closes the stream on every path, including a failed compress or an
							// unopenable file.
							FileUtil.closeSilently(outputStream);
						}
			        }
			        // Runs after either branch whether or not the write succeeded; the SDK string
			        // is parsed as the API level, and from 19 on only the one file is scanned,
			        // while earlier levels get a mount broadcast for the whole external storage.
			        if (Integer.parseInt(Build.VERSION.SDK) >= 19) {
			        	MediaScannerConnection.scanFile(ShowPictrueActivity.this, new String[]{saveFile.getAbsolutePath()}, null,null);
			        } else {
				        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory()));
				        sendBroadcast(intent);
			        }
				}
			});
        	
        	imageloader.displayImage(resources[position],picView, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {					 
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
					// Keeps the decoded image so a later save compresses it instead of copying
					// from the disk cache.
					bitmap[position] = loadedImage;
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
	        ((ViewPager) container).addView(views.get(position), 0);
	        return views.get(position);
        }
	}

}
