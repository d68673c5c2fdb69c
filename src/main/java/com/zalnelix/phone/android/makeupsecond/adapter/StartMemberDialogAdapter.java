/*
 * Shows star member groups as rows with a logo and a name, loading each logo through the
 * ImageLoader passed in while an animated GIF acts as a loading indicator. The GIF view is stored
 * as the ImageView's tag, so the load callbacks, which receive only the ImageView, can find and
 * hide it.
 */
package com.zalnelix.phone.android.makeupsecond.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.StarMemberGroupInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class StartMemberDialogAdapter extends BaseAdapter{
	private Context context;
	private List<StarMemberGroupInfo> starMemberGroupInfos;
    //关于图片的加载
  	ImageLoader imageloader;
  	DisplayImageOptions options;
	
  	public StartMemberDialogAdapter(List<StarMemberGroupInfo> starMemberGroupInfos, Context context, ImageLoader imageloader ) {
  		this.starMemberGroupInfos = starMemberGroupInfos;
  		this.context = context;
  		this.imageloader = imageloader;
  		
  		 // Loaded logos are cached in memory and on disk and decoded as RGB_565, which uses two
  		 // bytes per pixel instead of four for ARGB_8888 and has no alpha channel.
  		 options = new DisplayImageOptions.Builder()
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 构建完成
				.build();
	}
	@Override
	public int getCount() {
		return starMemberGroupInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null rather than a group; getView reads row data straight from
		// starMemberGroupInfos by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int arg0, View view, ViewGroup arg2) {
		ViewHoler holder = null;
    	if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.star_member_group_item, null);
			holder = new ViewHoler();
			holder.imageView = (ImageView) view.findViewById(R.id.iv_star_member_group);
			holder.textView = (TextView) view.findViewById(R.id.tv_star_member);
			//加载状态
			holder.load_img = (GifView) view.findViewById(R.id.load_star_img_collect);
	    	holder.load_img.setGifImage(R.drawable.anim);
	    	// This tag must be set before displayImage runs, because both callbacks cast the
	    	// ImageView's tag to GifView.
	    	holder.imageView.setTag(holder.load_img);
			view.setTag(holder);
		} else {
			holder = (ViewHoler) view.getTag();
		}
    		// The row's own tag holds the ViewHoler, while its ImageView's tag holds the GifView;
    		// the callback's view argument is that ImageView.
    		imageloader.displayImage(starMemberGroupInfos.get(arg0).getGroup_logo(), holder.imageView,options,new SimpleImageLoadingListener(){
    			@Override
    			public void onLoadingComplete(String imageUri, View view,
	    				Bitmap loadedImage) {
	    			super.onLoadingComplete(imageUri, view, loadedImage);
	   				((ImageView)view).setImageBitmap(loadedImage);
	    			((ImageView)view).setVisibility(View.VISIBLE);
	    			//隐藏gif加载
	    			((GifView)(view.getTag())).setVisibility(View.GONE);
	    		}
    			@Override
    			public void onLoadingFailed(String imageUri, View view,
    					FailReason failReason) {
    				// On failure the indicator is hidden, but the ImageView's visibility is left
    				// unchanged.
    				super.onLoadingFailed(imageUri, view, failReason);
	    			//隐藏gif加载
	    			((GifView)(view.getTag())).setVisibility(View.GONE);
    			}
    	});
		holder.textView.setText(starMemberGroupInfos.get(arg0).getGroup_name());
		return view;
	}
	private class ViewHoler {
		//明星ImageView
		public ImageView imageView;
		//明星描述textView
		public TextView textView;
		//加载图片
		public GifView load_img;
	}
}
