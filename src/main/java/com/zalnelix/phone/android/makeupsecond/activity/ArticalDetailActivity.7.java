package com.zalnelix.phone.android.makeupsecond.activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.List;

public class ArticalDetailActivity extends FragmentActivity implements AppConst,ServerConfig,Html.ImageGetter {

	private ImageLoader imageloader;
	private DisplayImageOptions optionsAvatar;
	
	/** 帖子评论列表 */
	public static class ViewHolder {
		RelativeLayout like_layout;
		LinearLayout comment_delete_ll; // 评论按钮
		LinearLayout answerlist_back;
		MyListView item_listview;
		ImageView avatarIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
		ImageView comment_iv;
		TextView comment_tv;
		ImageView zan_iv;
		TextView zan_tv;
		Button see_all_answer;
		View bg_top,bg_bottom;
	}

	public class BeautyCommentListAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled, so every view below is set in both branches; otherwise a reused
			// row keeps the previous comment's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this)
						.inflate(R.layout.home_beauty_comment_item, null);
				holder.avatarIv = (ImageView) convertView
						.findViewById(R.id.comment_author_avatar);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.comment_author_name);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.comment_addtime);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.comment_iv = (ImageView) convertView
						.findViewById(R.id.comment_imageView);
				holder.comment_tv = (TextView) convertView
						.findViewById(R.id.comment_textView);
				holder.zan_tv = (TextView) convertView
						.findViewById(R.id.zan_textView);
				holder.zan_iv = (ImageView) convertView
						.findViewById(R.id.zan_imageView);
				holder.answerlist_back = (LinearLayout) convertView
						.findViewById(R.id.answerlist_back);
				holder.bg_top=convertView.findViewById(R.id.bg_top);
				holder.bg_bottom=convertView.findViewById(R.id.bg_bottom);
				holder.item_listview = (MyListView) convertView
						.findViewById(R.id.item_listview);
				holder.see_all_answer = (Button) convertView
						.findViewById(R.id.see_all_answer);
				holder.like_layout = (RelativeLayout) convertView
						.findViewById(R.id.like_layout);
				holder.comment_delete_ll=(LinearLayout)convertView.findViewById(R.id.comment_delete_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ArticalCommentBean comment = comments.get(position);
			// With null or no replies, the count shows "0" and the whole reply block with its top
			// and bottom backgrounds is hidden.
			if (comment.getReplies() == null
					|| comment.getReplies().length == 0) {
				holder.comment_tv.setText("0");
				holder.answerlist_back.setVisibility(View.GONE);
				holder.bg_bottom.setVisibility(View.GONE);
				holder.bg_top.setVisibility(View.GONE);
			} else {
				holder.comment_tv.setText(comment.getReplies().length + "");
				holder.answerlist_back.setVisibility(View.VISIBLE);
				holder.bg_bottom.setVisibility(View.VISIBLE);
				holder.bg_top.setVisibility(View.VISIBLE);
				// Up to 10 replies are shown inline. Above that, the "see all" button leads to the
				// full list.
				if (comment.getReplies().length <= 10) {
					holder.see_all_answer.setVisibility(View.GONE);
				}else {
					holder.see_all_answer.setVisibility(View.VISIBLE);
				}
				
				// A new adapter is built on every bind for the replies of this comment.
				ItemlistAdaptet ila = new ItemlistAdaptet(comment.getReplies());
				holder.item_listview.setAdapter(ila);
				
			}
			
			
			holder.comment_delete_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the comment's own author gets the popup. It is rebuilt for this
					// position before being toggled.
					if (comment.getAuthor().getUid().equals(uid)) {
						initCommentpop(position);
						if (commentpop.isShowing()) {
							commentpop.dismiss();
						}
						
						else {
							commentpop.showAtLocation(v, Gravity.BOTTOM, 0, 0); 
						}
					}
					else {
						MyToast.makeText(getApplicationContext(), "这不是您的评论，不能对其进行操作", 1000).show();
					}
				
				}
			});
			
			
			
			// When logged in, the heart comes from the server flag on the comment, and the count
			// is set further down from count_favor.
			if (uid != null && !"".equals(uid)) {
				if (comment.user_flag.is_favor.equals("1")) {
					holder.zan_iv.setImageResource(R.drawable.wenzhangzanle);
				} else {
					holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
				}
			}
			
			
			
			else { 
				// When logged out, like state comes from the local unloginzan table. Its
				// artical_id column holds the comment id here. The database is opened and closed
				// on every bind.
				MyDBHelper mdb=new MyDBHelper(ArticalDetailActivity.this, "mydb", null, 1);
				SQLiteDatabase sdb=mdb.getWritableDatabase();
				//查询是否存在相应的键值
				Cursor cu=sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{comment.getCommentId()});
				if (cu.moveToFirst()) {
					//如果有，查出来
					Unloginzan uz=new Unloginzan();
					// If several rows match, the values of the last row win.
					while (!cu.isAfterLast()) {
						uz.aid=cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan=cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like=cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					//判断isZan字段的值，判断是否显示心被点亮 
					if (uz.iszan==1) {
						//在客户端手动更改红心
						holder.zan_iv.setImageResource(R.drawable.wenzhangzanle);
						holder.zan_tv.setText(uz.count_like);

					}else {
						holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
						holder.zan_tv.setText(uz.count_like);
					}
				}else {
					
					// With no local row, the heart is empty and the server count is shown.
					holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
					holder.zan_tv.setText(comment.count_favor);
				}
				cu.close();
				sdb.close();
			}
			if (uid != null && !"".equals(uid)) {
				holder.zan_tv.setText(comment.count_favor);
			}
			// The anonymous listener needs a final reference. The holder variable is reassigned
			// above, so it cannot be captured directly.
			final ViewHolder holder1 = holder;
			holder.like_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					if (uid!=null&&!"".equals(uid)) {
						EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论赞和取消赞", uid, artical.article_id);
						LikeComment(comment.getCommentId(), holder1.zan_iv, holder1.zan_tv);
					} else{
						MyDBHelper mdb=new MyDBHelper(ArticalDetailActivity.this, "mydb", null, 1);
						SQLiteDatabase sdb=mdb.getWritableDatabase();
						//查询是否存在相应的键值
						Cursor cu=sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{comment.getCommentId()});
						if (cu.moveToFirst()) {
							//如果有，查出来
							Unloginzan uz=new Unloginzan();
							while (!cu.isAfterLast()) {
								uz.aid=cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan=cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like=cu.getString(cu.getColumnIndex("count_like"));								
								cu.moveToNext();
							}
							//判断isZan字段的值，是1则直接取消赞；否则，为赞
							if (uz.iszan==1) {
								EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论未登录取消赞", uid, artical.article_id);
								CancelUnLoginLike(comment.getCommentId(), 0, false);								
							}
							else {
								doUnLoginLike(comment.getCommentId(), 1, false);
							}
						}
						//为空，未登录情况下点赞
						else {
							doUnLoginLike(comment.getCommentId(), 1, false);
							EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论未登录点赞", uid, artical.article_id);
							}
						cu.close();
						sdb.close();
	                    
					}
					
				}
			});


			final AuthorInfoBean authorInfo = comment.getAuthor();
			// Without author info, the app name and default avatar are shown and the avatar gets
			// no click listener.
			if (authorInfo != null) {
				holder.nameTv.setText(authorInfo.getDisplayName());
				// A null avatar URL falls back to the default drawable instead of going to the
				// image loader.
				if (authorInfo.getAvatar() != null) {
					 imageloader.displayImage(authorInfo.getAvatar(), holder.avatarIv, optionsAvatar);
				} else {
					holder.avatarIv.setImageResource(R.drawable.avatar_default);
				}
				holder.avatarIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ArticalDetailActivity.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", authorInfo.getUid());
						startActivity(intent);
					}
				});
			} else {
				holder.nameTv.setText(R.string.app_name);
				holder.avatarIv.setImageResource(R.drawable.avatar_default);
			}
			holder.timeTv.setText(comment.getFormatedAddTime());
			holder.contentTv.setText(Html.fromHtml(
					parseHtmlContent(comment), imageGetter,
					uTagHandler));
			// The movement method makes the spans from the tag handler clickable.
			holder.contentTv.setMovementMethod(new LinkMovementMethod());
			// The link movement method makes the TextView focusable. Clearing that stops it from
			// taking the row's focus and clicks away from the list.
			holder.contentTv.setFocusable(false);

			holder.comment_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					comment_id = comment.getCommentId();
					if (comment != null) {
						// Comments whose content starts with "回复" do not open the reply input.
						if (comment.getContent().startsWith("回复")) {

						} else {
							inputLayout.setVisibility(View.VISIBLE);
							inputEt.setText("");
							if (comment.getAuthor() != null) {
								inputEt.setHint("回复"+comment.getAuthor().getDisplayName()+":");
							} else {
								inputEt.setHint(R.string.input_comment_hint);
							}
							inputEt.requestFocus();
						}
					} else {
						onLoadmore();
					}
				}
			});
			holder.comment_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					comment_id = comment.getCommentId();
					if (comment != null) {
						if (comment.getContent().startsWith("回复")) {
						} else {
							if (comment != null) {
								// The input opens only when replies are non-null and number fewer
								// than 10. At 10 or more, or with null replies, nothing happens.
								if (comment.getReplies() != null && comment.getReplies().length<10) {
									inputLayout.setVisibility(View.VISIBLE);
									inputEt.setText("");
									if (comment.getAuthor() != null) {
										inputEt.setHint("回复"+comment.getAuthor().getDisplayName()+":");
									} else {
										inputEt.setHint(R.string.input_comment_hint);
									}
									inputEt.requestFocus();
								}
							}
						}
					} else {
						onLoadmore();
					}
				}
			});

			
			holder.see_all_answer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent to_Allcomment=new Intent(ArticalDetailActivity.this,AllArticalComment.class);
					// The comment id goes as "answer_id" together with the article id, so the full
					// list can load this comment's replies.
					to_Allcomment.putExtra("answer_id", comment.getCommentId());
					to_Allcomment.putExtra("aid", aid);
					startActivity(to_Allcomment);
				}
			});
			
				
			return convertView;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids are not stable across reloads of the list.
			return position;
		}
	}
	@ViewInject(R.id.input_layout)
	private LinearLayout inputLayout;
	@ViewInject(R.id.input_et)
	private EditText inputEt;
	@ViewInject(R.id.btn_send)
	private Button btnSend;
	private PopupWindow commentpop;
	private String aid = null;
	Cursor cu;
	SQLiteDatabase sdb;
	private class GameSpan extends ClickableSpan implements OnClickListener {
		private String mUrl;

		GameSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

			// Link targets are "---"-separated. A part at index 1 equal to "uid" means a profile
			// link with the user id at index 2. Otherwise indices 1 to 5 hold the article id,
			// nickname, reply comment id, parent comment id and replier user id, so such links
			// need at least six parts.
			String[] s = mUrl.split("---");
			if (s[1].equals("uid")) {
				Intent intent = new Intent(ArticalDetailActivity.this,
						UserPerHomePageActivity.class);
				intent.putExtra("otheruid", s[2]);
				startActivity(intent);
				EventHook.getInstance(ArticalDetailActivity.this)
				.sendEventMsg("对文章评论", uid, s[2]);
			} else {
				artical_id = s[1];
				comment_nickname = s[2];
				reply_comment_id = s[3];
				parent_comment_id = s[4];
				String user_id = s[5];
				// The login id is reread from preferences here, so a login done since the screen
				// opened is picked up before the check.
				uid=PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(ArticalDetailActivity.this, "login_userid", "");
				if (uid != null && !"".equals(uid)) {
					// Tapping your own reply opens the delete popup. Tapping anyone else's toggles
					// the reply input.
					if (user_id.equals(uid)) {
						// 解除评论
						initZICommentpop(reply_comment_id);
						if (commentpop.isShowing()) {
							commentpop.dismiss();
						}

						else {
							commentpop.showAtLocation(inputEt, Gravity.BOTTOM,
									0, 0);
						}
					} else {
						EventHook.getInstance(ArticalDetailActivity.this)
								.sendEventMsg("对用户进行回复", uid, reply_comment_id);
						// The send button is tagged "pinglun" before the input is shown for a
						// reply.
						btnSend.setTag("pinglun");
					
						if (inputLayout.isShown()) { 
							inputEt.clearFocus();
							inputLayout.setVisibility(View.GONE);
						} else {
							inputEt.setText("");
							inputLayout.setVisibility(View.VISIBLE);
                         inputEt.setHint("回复"+comment_nickname);
							inputEt.requestFocus();
						}
					}
				} else {
					Intent intent = new Intent(ArticalDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			// Link spans are drawn without underline.
			ds.setUnderlineText(false);
		}
	}

	List<ArticalCommentBean> comments = new ArrayList<ArticalCommentBean>();
	private ArticalBean artical = null;
	String comment_id = "";
	String uid;
	public String artical_id = "";
	String comment_nickname = "";
	String reply_comment_id = "";
	String parent_comment_id = "";
	UserTagHandler uTagHandler = new UserTagHandler();
}
