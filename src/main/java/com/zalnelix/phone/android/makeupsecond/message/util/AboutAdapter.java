package com.zalnelix.phone.android.makeupsecond.message.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.message.bean.AboutMeBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class AboutAdapter extends BaseAdapter {
	ArrayList<AboutMeBean> list;
	Context context;
	ImageLoader imageLoader;
	// 表情
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(context, source);
		}
	};

	public AboutAdapter(ArrayList<AboutMeBean> list, Context context) {
		this.list =list;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AboutMeBean bean=(AboutMeBean) getItem(position);
		CommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = new CommentHolder();
			holder.author_img = (ImageView) convertView.findViewById(R.id.author_img); //头像
			holder.author_tv =(TextView) convertView.findViewById(R.id.author_tv);
			holder.time_tv =(TextView) convertView.findViewById(R.id.time_tv);
			holder.parent_tv=(TextView) convertView.findViewById(R.id.title_tv);
			holder.artical_img=(ImageView) convertView.findViewById(R.id.artical_img);
			holder.comment_tv =(TextView) convertView.findViewById(R.id.comment_tv);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		
		if (bean.from_avatar != null) {
			imageLoader.displayImage(bean.from_avatar, holder.author_img);
		}
		
		holder.author_tv.setText(bean.from_nickname);
		
		StringBuffer s1=new StringBuffer();
		String htmlContent1 ;
		Log.d("mytest", "type" + bean.mention_type +"bean--"+bean.fwd_comment);
		if(bean.mention_type.equals("3")){
			 htmlContent1 = bean.fwd_comment;		
			 htmlContent1 = showBiaoqing(htmlContent1,bean,"fwd");
		}else{
			htmlContent1 = bean.comment_content;		
			htmlContent1 = showBiaoqing(htmlContent1,bean,"");
		}
		
		s1.append(BitmapUtil.replaceFaceImg(context, htmlContent1, ActivityUtil.biaoqing_zhengze));
		holder.comment_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
		holder.comment_tv.setMovementMethod(LinkMovementMethod.getInstance());

		String time=bean.mention_time;
		if(time!=null){
			Date date=new Date(Long.parseLong(time)*1000);		    
		    holder.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
		}else{
			holder.time_tv.setText("");
		}
		
		if (bean.article_img != null) {
			imageLoader.displayImage(bean.article_img, holder.artical_img);
		}else{
			imageLoader.cancelDisplayTask(holder.artical_img);
			holder.artical_img.setImageDrawable(null);
		}
		
		
		if(bean.mention_type.equals("1")){
			holder.parent_tv.setText("评论文章：" + bean.article_title);
		}else if(bean.mention_type.equals("2")){
			holder.parent_tv.setText(bean.article_title);
		}else if(bean.mention_type.equals("3")){
			holder.parent_tv.setText("转发文章：" + bean.article_title);
		}else{
			holder.parent_tv.setText("");
		}
		
		holder.author_img.setOnClickListener(new View.OnClickListener() {  //关联用户个人页面
			
			@Override
			public void onClick(View v) {
				
				Intent intent_about_me = new Intent(AboutAdapter.this.context, UserPerHomePageActivity.class);
				intent_about_me.putExtra("otheruid", bean.from_uid);
				intent_about_me.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AboutAdapter.this.context.startActivity(intent_about_me);
			}
		});
		
		return convertView;
	}

	class CommentHolder {
		ImageView author_img;
		TextView author_tv;
		TextView time_tv;
		TextView parent_tv;
		ImageView artical_img;
		TextView comment_tv;		
	}
	
	 UserTagHandler uTagHandler = new UserTagHandler();//去掉<user>和</user>经过处理
	    /**
	     * 处理@功能
	     * 
	     */
	    public class UserTagHandler implements Html.TagHandler {
	        private int startIndex = 0;
	        private int stopIndex = 0;

	        @Override
	        public void handleTag(boolean opening, String tag, Editable output,
	                XMLReader xmlReader) {
	        		
		    		if(tag.contains("user")){
		                if (opening) {
		                    startGame(tag, output, xmlReader);
		                } else {
		                    endGame(tag, output, xmlReader);
		                }
		    		}
	        }

	        public void startGame(String tag, Editable output, XMLReader xmlReader) {
	            startIndex = output.length();
	        }

	        public void endGame(String tag, Editable output, XMLReader xmlReader) {
	            stopIndex = output.length();
	            output.setSpan(new GameSpan(tag), startIndex, stopIndex,
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	    }

	    private class GameSpan extends ClickableSpan implements
	            View.OnClickListener {
	        private String mUrl;

	        GameSpan(String url) {
	            mUrl = url;
	        }

	        @Override
	        public void onClick(View widget) {
	        		String[] s=mUrl.split("---");
	        		String at_uid=s[1];
	        		Log.d("mytest", "@wo"+mUrl);
	        		if(at_uid.equals("uid")){		
		        		Intent intent_user = new Intent(context,
		    					UserPerHomePageActivity.class);
		    			intent_user.putExtra("otheruid", s[2]);
		        		intent_user.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		context.startActivity(intent_user);
		        		EventHook.getInstance(context).sendEventMsg("对用户评论的回复（@我页面）", at_uid, s[2]);
	        		}
	        }

	        @Override
	        public void updateDrawState(TextPaint ds) {
	            ds.setUnderlineText(false);
	        }
	    }
	    
	    
	    
	    public String showBiaoqing(String htmlContent,AboutMeBean bean,String flag ){
	    	// 将@昵称替换为可点击的用户标签
			if(flag.equals("fwd")){
				if(htmlContent!=null&&bean.fwd_mention_nicknames!=null&&bean.fwd_mention_uids!=null){
					String[] uidArr=bean.fwd_mention_uids.split("\\|");
					String[] nameArr=bean.fwd_mention_nicknames.split("\\|");
					for(int i=0;i<nameArr.length;i++){
						if(nameArr[i]==null||nameArr[i].equals("")){
							break;
						}
						if(htmlContent.contains("@"+nameArr[i])){						
							String temp="uid---"+uidArr[i];
							String sss="<user---"+temp+"><font color=#FF8AD5>@"+nameArr[i]+"</font></user---"+temp+">";	
							htmlContent=htmlContent.replaceFirst(Pattern.quote("@"+nameArr[i]), Matcher.quoteReplacement(sss));
							}
					}
				}
			}else{
				if(htmlContent!=null&&bean.comment_mention_nicknames!=null&&bean.comment_mention_uids!=null){
					String[] uidArr=bean.comment_mention_uids.split("\\|");
					String[] nameArr=bean.comment_mention_nicknames.split("\\|");
					for(int i=0;i<nameArr.length;i++){
						if(nameArr[i]==null||nameArr[i].equals("")){
							break;
						}
						if(htmlContent.contains("@"+nameArr[i])){						
							String temp="uid---"+uidArr[i];
							String sss="<user---"+temp+"><font color=#FF8AD5>@"+nameArr[i]+"</font></user---"+temp+">";	
							htmlContent=htmlContent.replaceFirst(Pattern.quote("@"+nameArr[i]), Matcher.quoteReplacement(sss));
							}
					}
				}
			}		
			
			return htmlContent;
			
	    }

}
