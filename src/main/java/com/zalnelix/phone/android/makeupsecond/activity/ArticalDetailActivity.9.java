package com.zalnelix.phone.android.makeupsecond.activity;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xml.sax.XMLReader;

public class ArticalDetailActivity extends FragmentActivity implements AppConst, ServerConfig,Html.ImageGetter{



	class ItemlistAdaptet extends BaseAdapter {
		public ArticalCommentBean[] commentlist;
		
		public ItemlistAdaptet(ArticalCommentBean[] commentlist){
			this.commentlist = commentlist;
		}

		@Override
		public int getCount() {
			// At most 10 comments are shown, whatever the array length.
			if (commentlist.length <= 10){
				return commentlist.length;
			}else{
				return 10;
			}
			

		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the comment bean.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder =  new ViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this).inflate(R.layout.item_item, null);
				viewHolder.comment_to_comment=(TextView) convertView.findViewById(R.id.comment_to_comment);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Typeface typeFace = Typeface.create("微软雅黑", Typeface.BOLD); 
			viewHolder.comment_to_comment.setTypeface(typeFace);
			viewHolder.comment_to_comment.setTextSize(12.0F);
			StringBuffer s = new StringBuffer();
			
			//回复文章id---昵称---回复的评论的id---上一级父评论的id---被回复的人的uid
	    	String tagStr;
			String authorNickname = escapeHtml(commentlist[position].getAuthor().getNickname());
			// The tag name itself carries the ids, separated by "---", because Html.fromHtml hands
			// unknown tag names to UserTagHandler. A plain comment has five fields ending in the
			// author uid; the replied-to tag below has four.
			if(commentlist[position].reply_comment_id.equals("0")) {
	    		tagStr = commentlist[position].getArticalId()+"---"+ authorNickname+"---"+ commentlist[position].getCommentId()+"---"+ commentlist[position].getParentCommentId()+"---"+commentlist[position].getAuthor().getUid();
				s.append("<user---"+tagStr+"><font color="+"#93A6BC"+">"+ authorNickname+"</font></user---"+tagStr+">");
				s.append(":");
	    	}else {
	    		tagStr = commentlist[position].getArticalId()+"---"+ authorNickname+"---"+ commentlist[position].getCommentId()+"---"+ commentlist[position].getParentCommentId()+"---"+commentlist[position].getAuthor().getUid();
				s.append("<bb></bb><user---"+tagStr+"><font color="+"#93A6BC"+">"+ authorNickname+"</font></user---"+tagStr+">");
				s.append("回复");
				
				
				// 回复文章的评论
				String replyNickname = escapeHtml(commentlist[position].reply_comment_nickname);
				String replyTagStr = commentlist[position].getArticalId()+"---"+ replyNickname+"---"+ commentlist[position].reply_comment_id+"---"+ commentlist[position].getParentCommentId();
				s.append("<user---"+replyTagStr+"><font color="+"#93A6BC"+">"+ replyNickname+"</font></user---"+replyTagStr+">");
				s.append(":");
	    	}
			
	    	// The content is HTML-encoded before any markup is added, so user text cannot form
	    	// tags. Newlines become <br/> only after encoding, so the break survives.
	    	String htmlContent = TextUtils.htmlEncode(commentlist[position].getContent());
			htmlContent = htmlContent.replace("\n", "<br/>");
	    	if(htmlContent != null && commentlist[position].mention_nicknames != null && commentlist[position].mention_uids != null){
				String uids[] = commentlist[position].mention_uids.split("\\|");
				String nicks[] = commentlist[position].mention_nicknames.split("\\|");
				// Nicknames and uids are paired by index, so mention_uids needs at least as many
				// entries as mention_nicknames. The loop stops at the first empty nickname.
				for (int i = 0; i < nicks.length; i++) {
					if(null == nicks[i] || nicks[i].equals("")) break;
					// The nickname is escaped to match the already-encoded content. Only the first
					// "@nick" is turned into a link.
					String nick = escapeHtml(nicks[i]);
					if (htmlContent.contains("@" + nick)) {
						// Mention tags use "$$$$" between the uid and the nickname instead of
						// "---".
						String uidTagStr = "uid---" + escapeHtml(uids[i]) + "$$$$" + nick;
						String sss ="<user---"+uidTagStr+"><font color="+"#93A6BC"+"><bb>@"+"</bb>" + nick+"</font></user---"+uidTagStr+">";
						// 昵称和替换内容按字面处理
						htmlContent = htmlContent.replaceFirst(Pattern.quote("@" + nick), Matcher.quoteReplacement(sss));
					}
				}
	    	}
	    	
	    	// Face images are substituted after the mention markup is in place.
	    	s.append(BitmapUtil.replaceFaceImg(ArticalDetailActivity.this, htmlContent, ActivityUtil.biaoqing_zhengze));
	    	
	    	viewHolder.comment_to_comment.setText(Html.fromHtml(s.toString(),imageGetter,uTagHandler));	
	    	viewHolder.comment_to_comment.setMovementMethod(new LinkMovementMethod());
			// Order matters: setting LinkMovementMethod makes the TextView focusable, so focus is
			// cleared afterwards to keep the list row's own clicks working.
			viewHolder.comment_to_comment.setFocusable(false);
			
			return convertView;
		}
		class ViewHolder{
			TextView comment_to_comment;
		}
	}
	@ViewInject(R.id.commentlist)
	MyListView commentlist;
	
	String reply_comment_id = "";
	UserTagHandler uTagHandler = new UserTagHandler();

	/**
	 * Null passes through unchanged.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	String uid;
	
	private class OneKeyShareCallback implements PlatformActionListener {
		
		private String articleID;
		private String articleTitle;
		
		public OneKeyShareCallback(String articleTitle,String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}
		
		@Override
		public void onCancel(Platform plat, int action) {
			// Only WeChat platforms report back: message 0 means cancel, 1 means complete and 2
			// means error.
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg(plat+"分享", uid, articleTitle+"---"+articleID);
				
				handler.sendEmptyMessage(1);
			};
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				handler.sendEmptyMessage(2);
			}
		
		}
	}

	public class UserTagHandler implements Html.TagHandler {
		private int startIndex = 0;
		private int stopIndex = 0;
		private WeakReference<ArticalDetailActivity> activityWeakReference;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			// Any tag whose name contains "user" is handled, and a tag is only recognised through
			// this substring.
			if (tag.contains("user")) {
				if (opening) {
					startGame(tag, output, xmlReader);
				} else {
					endGame(tag, output, xmlReader);
				}
			}
		}
		/**
		 * A single start index is kept, so user tags must never nest. The rows built here always
		 * close one before opening the next.
		 */
		public void startGame(String tag, Editable output, XMLReader xmlReader) {
            startIndex = output.length();
        }


        public void endGame(String tag, Editable output, XMLReader xmlReader) {
            stopIndex = output.length();
			// The span covers exactly the text emitted between the opening and closing tag, and
			// keeps the full tag string so the ids can be recovered later.
			output.setSpan(new GameSpan(tag),startIndex, stopIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}

	public static class ViewHolder{
		ImageView avatarIv; 
		TextView nameTv;
		TextView contentTv;
		MyListView item_listview;
		Button see_all_answer;
		LinearLayout answerlist_back;
		LinearLayout comment_delete_ll;
		ImageView zan_iv;
		TextView zan_tv;
		RelativeLayout like_layout;
		ImageView comment_iv;
		TextView comment_tv;
		TextView timeTv;
		View bg_top;
		View bg_bottom;
	}
	
}
