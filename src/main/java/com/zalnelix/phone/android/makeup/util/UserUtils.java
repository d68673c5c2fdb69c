/*
 * Builds and drives the app's account dialogs (login, registration, logout, posting a comment) and
 * runs their network calls on AsyncTask threads. A dialog's button handler checks the typed
 * fields, then either starts a task or reopens the same dialog through AsynShowDialogcTask. Each
 * network task shows a spinner dialog before it starts, calls login, reg or postMessage in the
 * background, and then on the UI thread writes the outcome into the shared UserInfo and the
 * "useraccount" preferences and notifies the CallBack. The form fields, the rating score and the
 * `dialog` field are instance state that the dialogs and tasks share, so the tasks read whichever
 * form createDialog built most recently.
 */
package com.zalnelix.phone.android.makeup.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.MakeupOtherLogin;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance serves one Context; the dialogs, toasts, preferences and activity launches all use
 * that Context.
 */
public class UserUtils {
	public static final String TAG = "UserUtils";
	/**
	 * Dialog ids that createDialog switches on, one id per kind of dialog it can build.
	 */
	public static final int LOGINDIALOG = 1;
	public static final int REGDIALOG = 2;
	public static final int LOGOUTDIALOG = 3;
	public static final int LOGINPROGRESSDIALOG = 4;
	public static final int REGPROGRESSDIALOG = 5;
	public static final int POSTMESSAGEDIALOG = 6;
	public static final int MESSAGEPROGRESSDIALOG = 7;
	/**
	 * Spinner dialogs kept so each task's onPostExecute can dismiss the spinner its own
	 * onPreExecute showed.
	 */
	private Dialog loginprogressdialog;
	private Dialog regprogressdialog;
	private Dialog messageprogressdialog;
	/**
	 * Set when a form dialog is inflated, then read later by the button handlers and by the tasks'
	 * onPostExecute.
	 */
	private EditText login_user,login_pass;
	private EditText reg_user,reg_email,reg_pass,reg_repeat_pass;
	private TextView other_login_text;
	private LinearLayout linearLayout1;
	private EditText message_editText;
	private RatingBar rBar;
	private Context context = null;
	private GlobalUtil globalutils = null;
	private String login_baseurl = null;
	private String reg_baseurl = null;
	private String post_message_url = null;
	/**
	 * Shared object from GlobalCache: login, logout and registration change its uid, uname and
	 * login fields in place, so every holder of it sees the change.
	 */
	private UserInfo userinfo;
	/**
	 * List taken from GlobalCache; the partner-login link adds the current login dialog to it
	 * before opening the other activity.
	 */
	public ArrayList<Dialog> dialogArrayList ;
	private CallBack callback;
	/**
	 * Comment rating sent with postMessage; it stays 0 until the rating bar reports a change.
	 */
	private float score = 0;
    /**
     * Holds the dialog built by the most recent createDialog call and is overwritten on every
     * call, including the calls that build spinners.
     */
    public Dialog dialog = null;
	/**
	 * Reads the three endpoint URLs from string resources and takes the shared singletons once, so
	 * every request made by this instance uses these values.
	 */
	public UserUtils(Context context,CallBack callback){
		this.context = context;
		login_baseurl = this.context.getString(R.string.login_baseurl);
		reg_baseurl = this.context.getString(R.string.reg_baseurl);
		post_message_url = this.context.getString(R.string.post_message_url);
		globalutils = GlobalUtil.getInstance();
		userinfo = GlobalCache.getInstance().getUserInfo();
		dialogArrayList = GlobalCache.getInstance().getDialogList();
		this.callback = callback;
	}
    /**
     * Blocking call made from AsyncLoginTask.doInBackground; returns the server's raw reply, and
     * null is treated by the caller as a network failure.
     */
    public String login(String user,String pass){
    	// The username is URL-encoded, but the password goes through StringUtils.getMD5 before it
    	// is appended, unlike reg, which URL-encodes the typed password.
    	String url = login_baseurl + "&username="+URLEncoder.encode(user)+"&password="+StringUtils.getMD5(pass.getBytes());
        // Only the base URL is logged, so the username and password in the query string stay out
        // of the log.
        Log.i(TAG, "login.url："+(login_baseurl!=null?login_baseurl:"null"));
    	String strResult = globalutils.httpGet(url);
        Log.i(TAG, "login.strResult："+(strResult!=null?strResult:"null"));
    	return strResult;
     }
    /**
     * Sends the comment as form fields through globalutils.httpPost and returns the raw reply,
     * which AsyncPostMessageTask hands unchanged to the callback.
     */
    public String postMessage(String message,String pid,String username,float score){
    	String url = post_message_url;
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		map.put("user", username);
		map.put("message", message);
		// The score is sent as a float string, for example a score of 60 goes out as "60.0".
		map.put("user_score", Float.toString(score));
    	String strResult = globalutils.httpPost(url,map);
    	return strResult;
     }
    /**
     * Blocking call made from AsyncRegTask.doInBackground; the reply is either a negative error
     * code or JSON carrying the new uid.
     */
    public String reg(String user,String pass,String email){
    	String url = reg_baseurl + "&username="+URLEncoder.encode(user)+"&password="+URLEncoder.encode(pass)+"&email="+URLEncoder.encode(email);
        Log.i(TAG, "reg.url："+(reg_baseurl!=null?reg_baseurl:"null"));
    	String strResult = globalutils.httpGet(url);
        Log.i(TAG, "reg.strResult："+(strResult!=null?strResult:"null"));
    	return strResult;
    }
    /**
     * Builds a new dialog on every call and stores it in `dialog` as well as returning it; an id
     * that matches no case builds nothing and returns whatever `dialog` already held, which is
     * null on a fresh instance.
     */
    public Dialog createDialog(int id){
        switch (id) {
        case LOGINDIALOG:
        	// Inflating also rebinds login_user and login_pass, so AsyncLoginTask later reads the
        	// form built most recently.
        	View login_view = LayoutInflater.from(context).inflate(R.layout.login, null);
        	login_user = (EditText) login_view.findViewById(R.id.login_user_editText);
        	login_pass = (EditText) login_view.findViewById(R.id.login_pass_editText);
        	other_login_text = (TextView) login_view.findViewById(R.id.other_login_button);
        	
        	dialog = new AlertDialog.Builder(context)
	        	.setTitle("登陆")
	        	.setView(login_view)
	        	.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
	        	
	        		@Override
	        		public void onClick(DialogInterface dialog, int whichButton) {
                        // Both fields must be non-empty before the login task starts; otherwise a
                        // toast asks for input again and the login dialog is rebuilt.
                        if(login_user.getText().toString()!=null && login_pass.getText().toString()!=null && !login_user.getText().toString().equals("") && !login_pass.getText().toString().equals("")){
                   		 String params[] = {"login",login_user.getText().toString(),login_pass.getText().toString()};
                   		 new AsyncLoginTask().execute(params);
                       }else{
                           //若内容为空，则重新弹出dialog
                           Toast.makeText(context,"不能有空字段，请重新输入！", Toast.LENGTH_SHORT).show();
                           // The pressed button closes this dialog, so a new one is shown through
                           // a task whose onPostExecute runs after this handler returns.
                           new AsynShowDialogcTask().execute("login");
                       }
	        		}
	        	})
	        	.setNegativeButton("注册", new DialogInterface.OnClickListener() {
	        		// Switches from login to registration by building and showing a fresh
	        		// registration dialog.
	        		public void onClick(DialogInterface dialog, int whichButton) {
                         createDialog(REGDIALOG).show();
	        		}
	        	}).create();
        	other_login_text.setText(Html.fromHtml("<u>使用合作网站帐号登陆              ></u>"));
        	other_login_text.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				Intent intent = new Intent();
    				intent.setClass(context, MakeupOtherLogin.class);
    				// Records the login dialog currently in the shared `dialog` field in the
    				// global list before MakeupOtherLogin is started.
    				UserUtils.this.dialogArrayList.add(UserUtils.this.dialog);
    				context.startActivity(intent);
    			}
    		});

	        	break;
        case REGDIALOG:
        	View reg_view = LayoutInflater.from(context).inflate(R.layout.reg, null);
        	reg_user = (EditText) reg_view.findViewById(R.id.reg_user_editText);
        	reg_email = (EditText) reg_view.findViewById(R.id.reg_email_editText);
        	reg_pass = (EditText) reg_view.findViewById(R.id.reg_pass_editText);
        	reg_repeat_pass = (EditText) reg_view.findViewById(R.id.reg_repeat_pass_editText);
        	dialog = new AlertDialog.Builder(context)
            	.setTitle("注册新用户")
            	.setView(reg_view)
            	.setPositiveButton("注册", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int whichButton) {
                        // Checks in this order: all four fields filled, the two passwords equal,
                        // then the address format through StringUtils.isValidAddress; any failure
                        // shows a toast and rebuilds an empty registration dialog.
                        if(reg_user.getText().toString()!=null && reg_email.getText().toString()!=null && reg_pass.getText().toString()!=null && reg_repeat_pass.getText().toString()!=null && !reg_user.getText().toString().equals("") && !reg_email.getText().toString().equals("") && !reg_pass.getText().toString().equals("") && !reg_repeat_pass.getText().toString().equals("")){
                            if(!reg_pass.getText().toString().equals(reg_repeat_pass.getText().toString())){
                            	Toast.makeText(context, "密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
                            	new AsynShowDialogcTask().execute("reg");
                            	
                            }else if(!StringUtils.isValidAddress(reg_email.getText().toString())){
                            	Toast.makeText(context, "邮箱格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
                            	new AsynShowDialogcTask().execute("reg");
                            }else{
                            	// Index 0 is a tag that doInBackground ignores; the user, password
                            	// and email sit at indexes 1 to 3, the order reg takes them in.
                            	String params[] = {"reg",reg_user.getText().toString(),reg_pass.getText().toString(),reg_email.getText().toString()};
                              	new AsyncRegTask().execute(params);
                            }
                        }else{
                        	Toast.makeText(context, "不能有空字段，请重新输入！", Toast.LENGTH_SHORT).show();
                        	new AsynShowDialogcTask().execute("reg");
                        }
            		}
            	})
            	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            		}
            	}).create();
        	break;
        case LOGOUTDIALOG:
        	dialog = new AlertDialog.Builder(context)
        		.setTitle("提示")
        		.setMessage("确定退出登陆？")
        		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) { 
        				// Logout clears the in-memory UserInfo and the saved preferences together,
        				// so the login state does not come back from either one.
        				userinfo.uid = null;
        				userinfo.uname = null;
        				userinfo.login = false;
        				SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE); 
        				SharedPreferences.Editor editor = useraccount.edit();
        				editor.putBoolean("login", false);
        				editor.putString("uid", null);
        				editor.putString("uname", null);
        				editor.commit();
        				Toast.makeText(context, "退出登陆成功！", Toast.LENGTH_SHORT).show();
        				callback.afterLogout();
        				
        			}
        		})
        		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {

        			}
        		}).create();
        	break;
        // The three spinner cases differ only in message text; they are not cancelable, so each
        // stays open until its task's onPostExecute dismisses it.
        case LOGINPROGRESSDIALOG:
        	dialog = new ProgressDialog(context);
        	dialog.setTitle("提示");
        	((ProgressDialog)dialog).setMessage("登陆中，请稍后！");
        	((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	((ProgressDialog)dialog).setIndeterminate(false);
        	dialog.setCancelable(false);
        	break;
        case REGPROGRESSDIALOG:
        	dialog = new ProgressDialog(context);
        	dialog.setTitle("提示");
        	((ProgressDialog)dialog).setMessage("注册中，请稍后！");
        	((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	((ProgressDialog)dialog).setIndeterminate(false);
        	dialog.setCancelable(false);
        	break;
        case MESSAGEPROGRESSDIALOG:
        	dialog = new ProgressDialog(context);
        	dialog.setTitle("提示");
        	((ProgressDialog)dialog).setMessage("正在提交，请稍后！");
        	((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	((ProgressDialog)dialog).setIndeterminate(false);
        	dialog.setCancelable(false);
        	break;
        case POSTMESSAGEDIALOG:
        	View post_view = LayoutInflater.from(context).inflate(R.layout.post_message, null);
        	message_editText = (EditText) post_view.findViewById(R.id.message_editText);
        	TextView tt=(TextView)post_view.findViewById(R.id.textView1);
        	// The rating label and bar are built but hidden, so the user cannot change the rating
        	// and score keeps its current value.
        	tt.setVisibility(View.GONE);
        	rBar=(RatingBar)post_view.findViewById(R.id.ratebar1);
        	rBar.setVisibility(View.GONE);
        	rBar.setStepSize(10);
        	rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
					// The rating is scaled by 20, for example 3 stars gives a score of 60.
					score = arg1*20;
				}
			});
        	dialog = new AlertDialog.Builder(context)
        		.setTitle("评论")
        		.setView(post_view)
        		.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty comment is not sent: a toast asks for text and the comment
                        // dialog is rebuilt.
                        if(message_editText.getText().toString()!=null && !message_editText.getText().toString().equals("")){
                   		 String params[] = {"message",message_editText.getText().toString()};
                   		 new AsyncPostMessageTask().execute(params);
                       }else{
                           //若内容为空，则重新弹出dialog
                           Toast.makeText(context,"请填写评论内容！", Toast.LENGTH_SHORT).show();
                           new AsynShowDialogcTask().execute("post_message");
                       }
            		}
            	})
            	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			
            		}
            	}).create();
        	
        }
		// Callers usually chain show() on this return value; the spinner cases are shown by the
		// tasks themselves.
		return dialog;
    }
    
    /**
     * Called from each task's onPostExecute to close the spinner that task showed.
     */
    public void removeDialog(Dialog dialog){
    	dialog.dismiss();
    }
	class AsyncLoginTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// params[0] is the "login" tag; the username and password are at indexes 1 and 2.
			String userid = login(params[1],params[2]);
			
			return userid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built and shown on the UI thread before doInBackground runs, so the spinner covers
			// the whole request.
			loginprogressdialog = createDialog(LOGINPROGRESSDIALOG);
			loginprogressdialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply means the request failed; a positive integer reply is taken as the user
			// id, for example "42" sets uid to "42", and zero or a negative number means wrong
			// credentials.
			if(result!=null){
				if(Integer.valueOf(result)>0){
					userinfo.uid = result;
					// The user name is read from the form field, not from the server reply.
					userinfo.uname = login_user.getText().toString();
					userinfo.login = true; 
					MobclickAgent.onEvent(context, "login_user", userinfo.uname);
					SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = useraccount.edit();
					editor.putBoolean("login", true);
					editor.putString("uid", userinfo.uid);
					editor.putString("uname", userinfo.uname);
					editor.commit();
					Toast.makeText(context, "登陆成功！", Toast.LENGTH_SHORT).show();
					// The callback runs only on success, after memory and preferences are both
					// updated; the spinner is dismissed below in every branch.
					callback.afterLogin();
					
				}else{
					Toast.makeText(context, "登陆失败，请检查用户名密码是否输入正确！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "登陆失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			removeDialog(loginprogressdialog);
		}
	}
	
	class AsyncRegTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// Index 0 is the "reg" tag; the user, password and email are at indexes 1 to 3.
			String reg_result = reg(params[1],params[2],params[3]);
			return reg_result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			regprogressdialog = createDialog(REGPROGRESSDIALOG);
			regprogressdialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				// The codes -1 to -5 each show a specific toast: duplicate name, duplicate email,
				// name starting with a digit, name containing Chinese, name with special
				// characters.
				if(result.equals("-1")){
					Toast.makeText(context, "注册失败，用户名已经存在！", Toast.LENGTH_SHORT).show();
				}else if(result.equals("-2")){
					Toast.makeText(context, "注册失败，邮箱已经存在！", Toast.LENGTH_SHORT).show();
				}else if(result.equals("-3")){
					Toast.makeText(context, "注册失败，用户名不能以数字开头！", Toast.LENGTH_SHORT).show();
				}else if(result.equals("-4")){
					Toast.makeText(context, "注册失败，用户名不能有中文！", Toast.LENGTH_SHORT).show();
				}else if(result.equals("-5")){
					Toast.makeText(context, "注册失败，用户名含有特殊字符！", Toast.LENGTH_SHORT).show();
				}else{
					// Any other reply must be JSON with a "uid" field, for example {"uid":"17"}
					// sets uid to "17"; a parse failure is logged and shown as a generic
					// registration failure.
					try {
						JSONObject json = new JSONObject(result);
						userinfo.uid = json.getString("uid");
						// Like login, the stored user name comes from the registration form field.
						userinfo.uname = reg_user.getText().toString();
						userinfo.login = true;
						
						MobclickAgent.onEvent(context, "reg_user", userinfo.uname);
						SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE); 
						SharedPreferences.Editor editor = useraccount.edit();
						editor.putBoolean("login", true);
						editor.putString("uid", userinfo.uid);
						editor.putString("uname", userinfo.uname);
						editor.commit();
						Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
						callback.afterReg();
					}catch (Exception e) {
						Log.e(TAG,e.getMessage(),e);
						Toast.makeText(context, "注册失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
					Toast.makeText(context, "注册失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			// Dismissed after every outcome, including the JSON failure caught above.
			removeDialog(regprogressdialog);
		}
	}
	
	/**
	 * Does no background work; it only delays rebuilding a dialog until onPostExecute runs on the
	 * UI thread, after the current click has finished.
	 */
	class AsynShowDialogcTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return params[0];
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The tag picks which dialog to rebuild; a tag other than "reg", "login" or
			// "post_message" shows nothing.
			if(result.equals("reg")){
				createDialog(REGDIALOG).show();
			}else if(result.equals("login")){
				createDialog(LOGINDIALOG).show();
			}else if(result.equals("post_message")){
				createDialog(POSTMESSAGEDIALOG).show();
			}
		}
	}
	
	class AsyncPostMessageTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// The comment text is params[1]; the product id and user name come from the shared
			// UserInfo, and score comes from this instance's field.
			String result = postMessage(params[1], userinfo.pid, userinfo.uname,score);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			messageprogressdialog = createDialog(MESSAGEPROGRESSDIALOG);
			messageprogressdialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The raw reply, including null on failure, goes to the callback for interpretation
			// before the spinner is dismissed.
			callback.afterPostMessage(result);
			removeDialog(messageprogressdialog);
			
		}
	}
}
