/*
 * Builds the "more" menu: a version label, plus rows that check for updates, clear the external
 * cache, open the recommendation, QR code, legal text and about screens, and log the user out. The
 * cache row's label also serves as state. calculateAndSetCacheSize writes either the bare label or
 * the label plus a size, and the clear handlers compare against the bare label to decide whether
 * anything needs clearing. The clearing itself runs in DeleteFileAsyncTask behind a progress
 * dialog and resets the label on success. Logging out wipes the stored login, resets message
 * flags, drops the Weibo accounts and restarts the app's launch activity.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.MessageService;
import com.zalnelix.phone.android.makeupsecond.man.util.SystemUtils;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.more.activity.AboutUsActivity;
import com.zalnelix.phone.android.makeupsecond.more.activity.AppReconmmend;
import com.zalnelix.phone.android.makeupsecond.more.activity.QrCodeActivity;
import com.zalnelix.phone.android.makeupsecond.more.activity.TextActivity;
import com.zalnelix.phone.android.makeupsecond.util.FileUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.business.AppUpdate;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.DecimalFormat;

public class MoreFragment extends BaseFragment {

	/**
	 * Set in initMore and read by both clear-cache handlers; it stays null until onCreateView has
	 * run.
	 */
	private TextView txtCacheCount;

	/**
	 * The inflated root, kept so that initMore and the delete task can find child views in it.
	 */
	private View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the inflater does not apply the root's XML layout
		// parameters.
		fragmentView = inflater.inflate(R.layout.makeup_layout_left_menu, null);

		initMore();

		return fragmentView;
	}

	@Override
	public void onResume() {
		// Measuring again on each resume keeps the label in step with cache written while other
		// screens were shown.
		calculateAndSetCacheSize();
		super.onResume();
	}
	
	private void initMore() {

		// 版本号
		TextView txtVersion = (TextView) fragmentView.findViewById(R.id.txt_version);
		txtVersion.setText("当前版本v" + SystemUtils.getVersion(getActivity()));

		// 检查更新
		View layoutCheckUpdate = fragmentView.findViewById(R.id.layout_check_update);
		layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MUToast.makeText(getActivity().getApplicationContext(), "检测新版本，请稍候", Toast.LENGTH_SHORT)
						.show();
				AppUpdate.getInstance(getActivity()).handCheckUpdate();
			}
		});

		// 清空缓存
		View layoutClearCache = fragmentView.findViewById(R.id.layout_clear_cache);

		txtCacheCount = (TextView) fragmentView.findViewById(R.id.makeup_txt_clear_cache_count);
		calculateAndSetCacheSize();

		layoutClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An exact match with the bare label means the last measurement was under 1, so no
				// dialog opens.
				if("清空缓存".equals(txtCacheCount.getText().toString())){
					MUToast.makeText(getActivity(),"没有缓存需要清理",Toast.LENGTH_SHORT).show();
					return;
				}

				CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setTitle("温馨提示");
				dialog.setMessage("是否确认清空全部缓存?");
				dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						//没有缓存不需要进行清空
						if("清空缓存".equals(txtCacheCount.getText().toString())){
							MUToast.makeText(getActivity(),"没有缓存需要清理",Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The label is checked again just above because onResume may have measured
						// again while the dialog was open. A new task is made each time, since an
						// AsyncTask instance can be executed only once.
						new DeleteFileAsyncTask().execute();
					}
				});
				dialog.show();
			}
		});

		// 应用推荐
		View layout_app_rem = fragmentView.findViewById(R.id.layout_app_rem);
		layout_app_rem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AppReconmmend.class);
				startActivity(intent);
			}
		});

		// 二维码
		View layoutAppCode = fragmentView.findViewById(R.id.layout_app_code);
		layoutAppCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), QrCodeActivity.class);
				startActivity(intent);
			}
		});

		// 法律声明
		View layoutLawStatement = fragmentView.findViewById(R.id.layout_law_statement);
		layoutLawStatement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TextActivity.class);
				intent.putExtra("title", "法律声明");
				startActivity(intent);
			}
		});

		// 关于我们
		View layoutAboutUs = fragmentView.findViewById(R.id.layout_about_us);
		layoutAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});

		// 登出系统
		Button exit_btn = (Button) fragmentView.findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// sp is the default preferences file, which is passed to updateSetting below. An
				// empty stored username counts as logged out, and then the button does nothing.
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String na = PreferenceUtil.getAgency(getActivity()).
						getShared(getActivity(), "login_username", "");
				if (!"".equals(na)) {
					CommonDialog ydDialog = new CommonDialog(getActivity());
					ydDialog.setTitle("提示");
					ydDialog.setMessage("确定要退出登录吗？");
					ydDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Both login keys are overwritten with empty strings, the value the
							// check above treats as logged out.
							PreferenceUtil.getAgency(getActivity()).updateSetting(sp,
									"login_username", "");
							PreferenceUtil.getAgency(getActivity()).updateSetting(sp,
									"login_userid", "");

							Intent mintent = new Intent(getActivity(), MessageService.class);

							// updateInfo runs once for each of eight message-flag keys, spelled
							// exactly as the stored keys are.
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "comment_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "ask_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "about_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "fans_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "mail_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "reply_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "ask_mention_flag");
							MessageDb.getInstance(getActivity()).updateInfo(getActivity(), "faver_lag");
							
							// The SDK is initialised before either getPlatform call, and each
							// platform is checked for null before its account is removed.
							ShareSDK.initSDK(getActivity());
							Platform platSina = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
							if (platSina != null) {
								platSina.removeAccount();
							}
							
							Platform platTenc = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
							if (platTenc != null) {
								platTenc.removeAccount();
							}
							
							dialog.dismiss();
							
							//从新启动
							PackageManager pm = getActivity().getBaseContext().getPackageManager();
				            // Restart runs in three steps: the package's launch intent with
				            // FLAG_ACTIVITY_CLEAR_TOP, then a new instance of the host activity's
				            // own class, then finish on the current host.
				            Intent launchIntent=pm.getLaunchIntentForPackage(
				            		getActivity().getBaseContext().getPackageName());
				            launchIntent.addFlags(
				                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            MoreFragment.this.startActivity(launchIntent); 
				            
				            Intent intent1=new Intent();
				            intent1.setClass(getActivity(), getActivity().getClass());
				            getActivity().startActivity(intent1);
				            
				            getActivity().finish();
						}
					});
					ydDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ydDialog.show();
				}
			}
		});

	}

	
	private void calculateAndSetCacheSize() {
		
		// The size is measured only when external storage is mounted and the cache directory
		// exists; otherwise the label keeps its earlier text.
		if (Environment.MEDIA_MOUNTED != null && "mounted".equals(Environment.getExternalStorageState()) && getActivity().getExternalCacheDir() != null && getActivity().getExternalCacheDir().exists()){
			Logger.i("缓存目录： " + getActivity().getExternalCacheDir());
			// getDirSize returns a double, which the label shows with an M suffix.
			double cache = FileUtil.getDirSize(getActivity().getExternalCacheDir());
			DecimalFormat df = new DecimalFormat("#.0"); 
			
			// Values under 1 show the bare label, so the "#.0" pattern never formats a value such
			// as 0.5, which would print as ".5". A value of 12.36 prints as "12.4".
			if (Double.compare(cache, 1) < 0){
				txtCacheCount.setText("清空缓存");
			}else{
				txtCacheCount.setText("清空缓存      " + df.format(cache) + "M");
			}
		}
	}

	/**
	 * 删除缓存
	 */
	private class DeleteFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created in onPreExecute on the main thread, which AsyncTask runs before doInBackground,
		 * so the background step can already read its context.
		 */
		ProgressDialog dialogProgress;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The Boolean from FileUtil.delAllFile alone decides which toast onPostExecute shows. The
			// dialog's context stays when the fragment leaves its screen, as on a turn of the phone.
			return FileUtil.delAllFile(dialogProgress.getContext().getExternalCacheDir().getAbsolutePath());
		}

		@Override
		protected void onPreExecute() {
			dialogProgress = new ProgressDialog(getActivity());
			dialogProgress.setTitle("温馨提示");
			dialogProgress.setMessage("正在清除缓存");
			dialogProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The null and isShowing checks let dismiss run only on a dialog that is still on
			// screen.
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}

			if (result) {
				MUToast.makeText(dialogProgress.getContext(), "清空缓存成功", Toast.LENGTH_SHORT).show();

				// Success writes the bare label, the same text calculateAndSetCacheSize uses when
				// there is nothing to clear, so a later click reports no cache without opening the
				// dialog.
				TextView textView = (TextView) fragmentView.findViewById(R.id.makeup_txt_clear_cache_count);
				textView.setText("清空缓存");
			} else {
				MUToast.makeText(dialogProgress.getContext(), "清空缓存失败", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

}
