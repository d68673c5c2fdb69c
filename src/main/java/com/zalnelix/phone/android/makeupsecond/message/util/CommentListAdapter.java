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
import com.zalnelix.phone.android.makeupsecond.message.bean.MessageBean;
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

public class CommentListAdapter extends BaseAdapter {

	ImageLoader imageoader;
	Context context;
	ArrayList<MessageBean> commentlist;

	public CommentListAdapter(ArrayList<MessageBean> commentlist,Context context,ImageLoader imageoader) {
		this.commentlist = commentlist;
		this.context = context;
		this.imageoader = imageoader;
	}

	@Override
	public int getCount() {
		return commentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return commentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBean bean=(MessageBean) getItem(position);
		CommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = new CommentHolder();
			holder.author_img = (ImageView) convertView.findViewById(R.id.author_img); //头像
			holder.author_tv =(TextView) convertView.findViewById(R.id.author_tv);
			holder.time_tv =(TextView) convertView.findViewById(R.id.time_tv);
			holder.title_tv=(TextView) convertView.findViewById(R.id.title_tv);
			holder.artical_img=(ImageView) convertView.findViewById(R.id.artical_img);
			holder.comment_tv =(TextView) convertView.findViewById(R.id.comment_tv);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		
		if (bean.comment_author_info.avatar != null) {
			imageoader.displayImage(bean.comment_author_info.avatar, holder.author_img);
		}
		
		if (bean.img_full != null) {
			imageoader.displayImage(bean.img_full, holder.artical_img);
		}
		
		holder.author_tv.setText(bean.comment_author_info.nickname);
		
		String time=bean.comment_time;
		if(time!=null){
			Date date=new Date(Long.parseLong(time)*1000);		    
		    holder.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
		}
		StringBuffer s1=new StringBuffer();
		String htmlContent1 = bean.comment_content;
		Log.d("mytest", "bean.comment_content_bean.comment_content" + bean.mention_uids + bean.mention_nicknames);
		htmlContent1 = showBiaoqing(htmlContent1,bean);
		s1.append(BitmapUtil.replaceFaceImg(context, htmlContent1, ActivityUtil.biaoqing_zhengze));
		
		StringBuffer s2=new StringBuffer();
		String htmlContent2 = bean.article_title;
		htmlContent2 = showBiaoqing(htmlContent2,bean);
		s2.append(BitmapUtil.replaceFaceImg(context, htmlContent2, ActivityUtil.biaoqing_zhengze));
		
		StringBuffer s3=new StringBuffer();
		String htmlContent3 = bean.parent_comment_content;
		htmlContent3 = showBiaoqing(htmlContent3,bean);
		s3.append(BitmapUtil.replaceFaceImg(context, htmlContent3, ActivityUtil.biaoqing_zhengze));
		
		if(bean.comment_type.equals("comment_my_article")){
		    holder.title_tv.setText(Html.fromHtml("评论我的文章："+s2.toString(), imageGetter, uTagHandler));
			holder.title_tv.setMovementMethod(LinkMovementMethod.getInstance());
			holder.comment_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
			holder.comment_tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		if(bean.comment_type.equals("comment_my_comment")){
			holder.title_tv.setText(Html.fromHtml("回复我的评论："+s3.toString(), imageGetter, uTagHandler));
			holder.title_tv.setMovementMethod(LinkMovementMethod.getInstance());
			holder.comment_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
			holder.comment_tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		
		
		holder.author_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent_comment = new Intent(CommentListAdapter.this.context, UserPerHomePageActivity.class);
				intent_comment.putExtra("otheruid", bean.comment_author_info.id);
				intent_comment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CommentListAdapter.this.context.startActivity(intent_comment);
			}
		});
		
		return convertView;
	}

	class CommentHolder {
		ImageView author_img;
		TextView author_tv;
		TextView time_tv;
		TextView title_tv;
		ImageView artical_img;
		TextView comment_tv;
	}
	
	// 表情
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(context, source);
		}
	};
	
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
        		Log.d("mytest", "评论"+mUrl);
        		if(at_uid.equals("uid")){		
	        		Intent intent_user = new Intent(context,
	    					UserPerHomePageActivity.class);
	        		intent_user.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent_user.putExtra("otheruid", s[2]);
	        		context.startActivity(intent_user);
	        		EventHook.getInstance(context).sendEventMsg("对用户评论的回复（我的评论页面）", at_uid, s[2]);
        		}
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
    
    
    public String showBiaoqing(String htmlContent,MessageBean bean){
	
		// 将@昵称替换为可点击的用户标签
		if(htmlContent!=null&&bean.mention_nicknames!=null&&bean.mention_uids!=null){
			String[] uidArr=bean.mention_uids.split("\\|");
			String[] nameArr=bean.mention_nicknames.split("\\|");
			for(int i=0;i<nameArr.length;i++){
				if(nameArr[i]==null||nameArr[i].equals("")){
					break;
				}
				if(htmlContent.contains("@"+nameArr[i])){						
					String temp="uid---"+uidArr[i];
					String sss="<user---"+temp+"><font color=#93A6BC>@"+nameArr[i]+"</font></user---"+temp+">";	
					htmlContent=htmlContent.replaceFirst(Pattern.quote("@"+nameArr[i]), Matcher.quoteReplacement(sss));
					}
			}
		}
		
		return htmlContent;
		
    }

}
