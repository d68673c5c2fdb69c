package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.CaiDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unlogincai;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.adapter.ProductListAdapterOld;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an article's detail: the images posted with it, the products it mentions, and a bottom
 * "dislike" (踩) toggle that goes to the server when logged in and is mirrored in the local
 * "caimydb" database when not.
 */
public class ArticalDetailActivity extends FragmentActivity implements
		AppConst, ServerConfig, Html.ImageGetter {

	/**
	 * Shared by the logged-out dislike callbacks. Each success callback reopens it and closes it
	 * in its finally block.
	 */
	SQLiteDatabase ydb_cai;
	Cursor cu_cai;

	@ViewInject(R.id.cai_bottom_imageView)
	private ImageView cai_bottom_imageView;

	@ViewInject(R.id.cai_count)
	private TextView cai_count;

	@ViewInject(R.id.imageView1)
	ImageView imageView1;
	@ViewInject(R.id.imageView2)
	ImageView imageView2;
	@ViewInject(R.id.imageView3)
	ImageView imageView3;
	@ViewInject(R.id.imageView4)
	ImageView imageView4;
	@ViewInject(R.id.imageView5)
	ImageView imageView5;
	@ViewInject(R.id.imageView6)
	ImageView imageView6;
	@ViewInject(R.id.imageView7)
	ImageView imageView7;
	@ViewInject(R.id.imageView8)
	ImageView imageView8;
	@ViewInject(R.id.imageView9)
	ImageView imageView9;

	/**
	 * Must be true for doBottomCai to act at all.
	 */
	private boolean cai_flag;
	/**
	 * Set to false once the article is disliked and back to true when the dislike is cancelled.
	 */
	private boolean zan_flag;
	// 产品列表
	private ProductListAdapterOld adapter;
	private List<ProductListItemBean> productBeans = new ArrayList<ProductListItemBean>();
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private BeautyCommentListAdapter commentAdapter;
	private HttpHandler productHttphandler;
	private LinearLayout loadmoreLayout;
	/**
	 * Target width passed to Utils.zoomImg when posted images are scaled.
	 */
	int screenWidth;
	String uid;

	/**
	 * 没有评论的时候显示
	 */
	private void setNodata() {
		// Nothing happens until the load-more footer exists.
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tv = (TextView) loadmoreLayout
					.findViewById(R.id.loadmore_text);
			tv.setText(R.string.no_comment);
		}
	}

	/**
	 * Fills the nine fixed image slots in order, one per posted image. Nothing happens when the
	 * article has no posted images.
	 */
	private void commentImg() {
		if (artical.user_post_imgs == null
				|| artical.user_post_imgs.length == 0) {
			return;
		}
		final ArrayList<ImageView> viewList = new ArrayList<ImageView>();
		viewList.add(imageView1);
		viewList.add(imageView2);
		viewList.add(imageView3);
		viewList.add(imageView4);
		viewList.add(imageView5);
		viewList.add(imageView6);
		viewList.add(imageView7);
		viewList.add(imageView8);
		viewList.add(imageView9);

		// Image j goes into slot j, so the first image lands in imageView1.
		for (int j = 0; j < artical.user_post_imgs.length; j++) {
			final String imgUrl = artical.user_post_imgs[j].img_url;
			Utils.transImgUrl(imgUrl, screenWidth, false);
			imageloader.displayImage(imgUrl, viewList.get(j), options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setVisibility(View.VISIBLE);
							((ImageView) view).setImageBitmap(Utils.zoomImg(
									loadedImage, screenWidth));
						}
					});
			// The slot is shown at once, not only when loading finishes, so it can be tapped while
			// the image is still loading.
			viewList.get(j).setVisibility(View.VISIBLE);
			viewList.get(j).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPhoto(imgUrl);
				}
			});

		}

	};

	// 产品提及列表
	@ViewInject(R.id.about_product)
	private TextView aboutProduct;
	@ViewInject(R.id.lv_artical_product)
	private MyListView lvArticalProduct;
	private ArticalBean artical = null;

	private String aid = null;

	// 获取产品列表
	public void getProduct() {
		// Timeout is 30000 ms.
		HttpUtils http = new HttpUtils(30000);
		String url = HttpURLString.ARTICAL_PRODUCT;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("article_id", aid);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		try {
			// The form-encoded body is appended as a query string because the request is sent as
			// GET. If encoding fails, the request goes out without article_id.
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.i("cpcpcpcpcpccpcpcpccpcpcpccp" + url);
		productHttphandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only an empty or missing body shows a toast. A failed request is
						// silently ignored.
						if (null == arg0.result || "".equals(arg0.result)) {
							MUToast.makeText(ArticalDetailActivity.this,
									"获取产品列表失败", 1000).show();
							return;
						} else {
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								// "-1" is the failure code. Any other code is read as a product
								// list.
								if (!"-1".equals(code)) {
									JSONArray data = jsons.getJSONArray("data");
									ProductListItemBean bean;
									for (int i = 0; i < data.length(); i++) {
										LogUtils.i("//////////////"
												+ data.length());
										JSONObject json = (JSONObject) data
												.get(i);
										bean = new ProductListItemBean();
										bean.setId(json.getString("prod_id"));
										bean.setName(json
												.getString("prod_name"));
										bean.setPic(json.getString("prod_pic"));
										bean.setPrice(json
												.getString("prod_price"));
										bean.setFunction(json
												.getString("prod_func"));
										bean.setTotalStarCount(json
												.getString("total_stars"));
										bean.setStarTimes(json
												.getString("star_times"));
										bean.setBuy_url(json
												.getString("buy_url"));
										// Items are appended and the list is not cleared here, so
										// it keeps whatever it already held.
										productBeans.add(bean);
									}
									LogUtils.i("//////////////"
											+ productBeans.toString());
									// Runs again after every successful response so the list and
									// its label match productBeans.
									initTagGrid();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	public void initTagGrid() {
		// An empty list only changes the label to "no related products". No adapter is set.
		if (null != productBeans && !productBeans.isEmpty()) {
			aboutProduct.setText("提到的产品");
			adapter = new ProductListAdapterOld(this, productBeans, true);
			lvArticalProduct.setAdapter(adapter);
			lvArticalProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int arg2, long arg3) {
					ProductListItemBean bean = (ProductListItemBean) parent
							.getItemAtPosition(arg2);
					Intent intent = new Intent(ArticalDetailActivity.this,
							ProductDetail.class);
					intent.putExtra("product_id", bean.getId());
					startActivity(intent);
				}
			});
		} else {
			aboutProduct.setText("未提及关联产品");
		}

	}

	/**
	 * 防止重复点踩
	 */
	Boolean canCai = true;

	/**
	 * Logged-out dislike. On server success it stores isCai and the returned count in table
	 * unloginsan under the article id, inserting a row the first time and updating it after that.
	 */
	public void doUnLoginNoLike(final String aid, final int isCai,
			final boolean isBottom) {
		String url = "";
		// Only the bottom button has an endpoint, so the URL stays empty otherwise.
		if (isBottom) {
			url = HttpURLString.ARTICLE_UNLOGIN_CAI;
		}
		try {
			// The three format arguments are article id, user id and an empty string, with null
			// ids sent as "". The logged-out caller's uid is always "".
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		// An expiry of 0 keeps the cache from answering a repeated toggle with an earlier result.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						JSONObject jsons, jsons1;
						CaiDBHelper mdb = new CaiDBHelper(
								ArticalDetailActivity.this, "caimydb",
								null, 1);
						ydb_cai = mdb.getWritableDatabase();
						try {
							try {
								jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								jsons1 = jsons.getJSONObject("data");
								// "-1" leaves the local record untouched.
								if (!code.equals("-1")) {
									cu_cai = ydb_cai
											.rawQuery(
													"select * from unloginsan where artical_id=?",
													new String[] { aid });
									if (!cu_cai.moveToFirst()) {
										// 本地尚无记录，新增
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isCai", isCai);
										if (isBottom) {
											cv.put("count_unlike",
													jsons1.getString("count_unlike"));
											cai_count.setText(jsons1.getString("count_unlike"));
										} else {
											// Outside the bottom button, the favor count is stored
											// in the count_unlike column.
											cv.put("count_unlike",
													jsons1.getString("count_favor"));
										}
										ydb_cai.insert("unloginsan", null, cv);
										if (isBottom) {
											cai_bottom_imageView
													.setImageResource(R.drawable.cai_yes);
											zan_flag = false;
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}
									} else {
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);

										cv.put("isCai", isCai);

										if (isBottom) {
											cv.put("count_unlike",
													jsons1.getString("count_unlike"));
											cai_count.setText(jsons1.getString("count_unlike"));
										} else {
											cv.put("count_unlike",
													jsons1.getString("count_favor"));
										}

										ydb_cai.update("unloginsan", cv,
												"artical_id=?",
												new String[] { aid });
										if (isBottom) {
											cai_bottom_imageView
													.setImageResource(R.drawable.cai_yes);
											zan_flag = false;
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}

									}
									cu_cai.close();
									ydb_cai.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} finally {
							// The cursor is a field, so the finally block closes it and the
							// database even after a JSON error.
							if (cu_cai != null) {
								cu_cai.close();
							}
							ydb_cai.close();
						}
					}
				});
	}

	/**
	 * 未登录状态 取消文章踩
	 * 
	 * @param aid
	 * @param isCai
	 * @param isBottom
	 */
	public void CancelUnLoginNoLike(final String aid, final int isCai,
			final boolean isBottom) {
		// Mirrors doUnLoginNoLike but only updates. The local row is expected to exist because
		// this is only reached after a row with isCai 1 was found.
		String url = "";
		if (isBottom) {
			url = HttpURLString.ARTICLE_UNLOGIN_CANCELCAI;
		}
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsons, jsons1;
						CaiDBHelper mdb = new CaiDBHelper(
								ArticalDetailActivity.this, "caimydb",
								null, 1);
						ydb_cai = mdb.getWritableDatabase();
						try {
							try {
								jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								jsons1 = jsons.getJSONObject("data");
								// On success the row gets isCai 0, the unselected icon, and
								// zan_flag set back to true.
								if (!code.equals("-1")) {
									ContentValues cv = new ContentValues();
									cv.put("artical_id", aid);
									cv.put("isCai", isCai);
									if (isBottom) {
										cv.put("count_unlike",
												jsons1.getString("count_unlike"));
										cai_count.setText(jsons1.getString("count_unlike"));
									} else {
										cv.put("count_unlike",
												jsons1.getString("count_favor"));
									}
									ydb_cai.update("unloginsan", cv,
											"artical_id=?",
											new String[] { aid });
									if (isBottom) {
										cai_bottom_imageView
												.setImageResource(R.drawable.cai_nochose);
										zan_flag = true;
									} else {
										commentAdapter.notifyDataSetChanged();
									}
									ydb_cai.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} finally {
							ydb_cai.close();
						}
					}
				});
	}

	// 踩操作请求
	HttpHandler<String> caiHandler;

	/**
	 * 底部点踩
	 * 
	 * @param view
	 */
	public void doBottomCai(View view) {
		// Both flags must be true. canCai is false while a logged-in request is running.
		if (cai_flag && canCai) {
			uid = PreferenceUtil.getAgency(this).getShared(this,
					"login_userid", "");
			// The preference default is "", so an empty id means logged out.
			if (uid != null && !"".equals(uid)) {

				String url = HttpURLString.ARTICLE_CAI;
				// A newer tap replaces a pending request, so only the last response updates the
				// UI.
				if (caiHandler != null) {
					caiHandler.cancel(true);
				}
				try {
					url = MessageFormat.format(url, artical.getId() == null ? "" : URLEncoder
							.encode(artical.getId(), "UTF-8"), uid == null ? "" : URLEncoder
							.encode(uid, "UTF-8"), "");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpUtils http = new HttpUtils(20 * 1000);
				http.configDefaultHttpCacheExpiry(0);
				url = StringUtil.addUrlVersion(this, url);
				caiHandler = http.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								canCai = true;
							}

							@Override
							public void onStart() {
								canCai = false;
								super.onStart();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								canCai = true;
								if (arg0.result != null) {
									try {
										JSONObject jsons = new JSONObject(
												arg0.result);
										String code = jsons.getString("code");
										if (!code.equals("-1")) {
											JSONObject jsons1 = jsons
													.getJSONObject("data");
											if (jsons1 != null) {
												String last_operate_type = jsons1.getString("last_operate_type");
												// The server reports which way it toggled.
												// "add_unlike" means the article is now disliked,
												// and any other value is treated as a cancelled
												// dislike.
												if ("add_unlike".equals(last_operate_type)) {
													EventHook
															.getInstance(
																	ArticalDetailActivity.this)
															.sendEventMsg(
																	"文章踩",
																	uid,
																	jsons1.getString("article_id"));
													cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
													cai_count
															.setText(jsons1
																	.getString("count_unlike"));
													zan_flag = false;
												} else {
													EventHook
															.getInstance(
																	ArticalDetailActivity.this)
															.sendEventMsg(
																	"文章取消踩",
																	uid,
																	jsons1.getString("article_id"));
													cai_bottom_imageView
															.setImageResource(R.drawable.cai_nochose);
													cai_count
															.setText(jsons1
																	.getString("count_unlike"));
													zan_flag = true;
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});
			} else {
				// Logged out: the local row decides whether this tap adds a dislike or cancels it.
				CaiDBHelper mdb_cai = new CaiDBHelper(this, "caimydb", null, 1);
				SQLiteDatabase sdb_cai = mdb_cai.getWritableDatabase();
				Unlogincai uc;
				Cursor cu_cai = sdb_cai.rawQuery(
						"select * from unloginsan where artical_id=?",
						new String[] { artical.article_id });
				if (cu_cai.moveToFirst()) {
					uc = new Unlogincai();
					// If several rows match, the last one read decides.
					while (!cu_cai.isAfterLast()) {
						uc.aid = cu_cai.getString(cu_cai
								.getColumnIndex("artical_id"));
						uc.iscai = cu_cai.getInt(cu_cai.getColumnIndex("isCai"));
						uc.count_unlike = cu_cai.getString(cu_cai
								.getColumnIndex("count_unlike"));
						cu_cai.moveToNext();
					}

					// isCai 1 means disliked, so the tap cancels it with 0. Any other value
					// dislikes it with 1.
					if (uc.iscai == 1) {
						// 取消
						EventHook.getInstance(this).sendEventMsg(
								"文章详情页底部未登录取消踩", uid, artical.article_id);
						CancelUnLoginNoLike(artical.article_id, 0, true);

					} else {
						// 点踩
						doUnLoginNoLike(artical.article_id, 1, true);
					}

				} else {
					// 数据库中没数据，点踩
					doUnLoginNoLike(artical.article_id, 1, true);
					EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录点踩", uid, artical.article_id);

				}
				// The server calls only start requests, and their callbacks open their own
				// database handle, so this one can be closed here.
				cu_cai.close();
				sdb_cai.close();
			}
		}

	}

}
