/*
 * Lets a user ask for a forgotten password by entering a phone number or an email address. login()
 * reads and checks the input into the name field, then submitForget() posts that name with xUtils
 * HttpUtils. A toast is chosen from the JSON "code" in the reply. The CommonDialog built in
 * initView is shared by the HTTP callbacks, the inner forAsy task and onPause, so initView must
 * run before any of them. onPause dismisses it when the screen leaves the foreground.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity
{
    TextView daytxt, datetxt, weektxt, forgettxt;
    EditText nameedit;
    Button btn_send;
    Calendar curreCalendar;
    /**
     * Trimmed user input, written by login() before submitForget() or forAsy read it, so both send
     * and display the same value.
     */
    String name;
    UserHttpRequest request;
    String encryptPassword;// 加密后密码
    /**
     * Progress dialog shown while a request runs; created in initView, so it is null only before
     * onCreate finishes, which onPause guards against.
     */
    CommonDialog ydDialog = null;
    Button right_btn;
    CheckBox isrember;
    String index;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        request = UserHttpRequest.getAgency(this);
        initView();
    }

    private void initView()
    {
        setTitle("找回密码");
        initTitleBackView();
        // 对话框
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        ydDialog.setMessage("正在发送请稍后");
        nameedit = (EditText) findViewById(R.id.editname);
        initTitleBackView();
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });

    }

    public static boolean isMobileNumeric(String str)
    {
        // "[0-9]*" also matches the empty string, so login() rejects empty input before this check
        // is relied on.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Validates the input in order: empty, then neither all digits nor containing "@", then all
     * digits but shorter than 10. For example "abc" fails the second test, "123456789" (9 digits)
     * fails the third, and "1234567890" or "a@b" reach submitForget().
     */
    public void login()
    {
        name = nameedit.getText().toString().trim();
        if (name == null || "".equals(name))
        {
            MUToast.makeText(ForgotPassword.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (!isMobileNumeric(name) && !name.contains("@"))
        {
            MUToast.makeText(ForgotPassword.this, "请输入正确的用户名",
                                 Toast.LENGTH_SHORT).show();
        }
        else if (isMobileNumeric(name) && name.length() < 10)
        {
            MUToast.makeText(ForgotPassword.this, "请输入正确的用户名",
                                 Toast.LENGTH_SHORT).show();
        }
        else
        {
            submitForget();
        }

    }

    /*
     * 提交找回密码请求
     */
    public void submitForget()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        String url = HttpURLString.FORGOTPASSWORD;
        HttpUtils http = new HttpUtils();
        // The callback methods run after the request is sent, so ydDialog must already exist when
        // this is called.
        http.send(HttpRequest.HttpMethod.POST, url, params,
                  new RequestCallBack<String>()
                  {
                      @Override
                      public void onStart()
                      {
                          ydDialog.show();
                      }

                      @Override
                      public void onLoading(long total, long current,
                                            boolean isUploading)
                      {
                          // Calling show again on each progress update keeps the dialog up for the
                          // whole transfer; showing an already visible dialog does not stack a
                          // second one.
                          ydDialog.show();
                      }

                      public void onSuccess(ResponseInfo<String> responseInfo)
                      {
                          ydDialog.dismiss();
                          String response = responseInfo.result;
                          if (response != null)
                          {
                              try
                              {
                                  JSONObject object = new JSONObject(response);
                                  // getString throws JSONException when "code" is missing, and new
                                  // JSONObject throws on non-JSON text; both land in the catch
                                  // below, so no toast is shown in those cases.
                                  String code = object.getString("code");
                                  if (code.equals("-1"))
                                  {
                                      MUToast.makeText(ForgotPassword.this, "输入为空",
                                                          Toast.LENGTH_SHORT).show();
                                  }
                                  else if ("-2".equals(code))
                                  {
                                      MUToast.makeText(ForgotPassword.this, "用户不存在",
                                                          Toast.LENGTH_SHORT).show();
                                  }
                                  else if ("-3".equals(code))
                                  {
                                      MUToast.makeText(ForgotPassword.this, "发送失败",
                                                          Toast.LENGTH_SHORT).show();
                                  }
                                  else
                                  {
                                      // MyToast takes a duration in milliseconds here (1500)
                                      // instead of a Toast length constant.
                                      MyToast.makeText(ForgotPassword.this,
                                                          "密码已发送到\n" + name
                                                              + "\n请注意查收!",
                                                          1500).show();
                                  }
                              }
                              catch (JSONException e)
                              {
                                  e.printStackTrace();
                              }

                          }
                          else
                          {
                              MUToast.makeText(ForgotPassword.this, "发送失败",
                                                  Toast.LENGTH_SHORT).show();
                          }
                      }

                      @Override
                      public void onFailure(HttpException error, String msg)
                      {
                          // Only the dialog is closed on a network failure; no message is shown to
                          // the user.
                          ydDialog.dismiss();
                      }
                  });
    }

    /**
     * Background alternative to submitForget(): UserHttpRequest.forgotPassword(name) runs off the
     * UI thread, and a null result is read as a wrong phone or email.
     */
    class forAsy extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            String result = request.forgotPassword(name);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // onPostExecute runs on the UI thread, so the dialog and toasts can be touched here
            // directly.
            ydDialog.dismiss();
            if (result == null)
            {
                MUToast.makeText(ForgotPassword.this, "邮箱或手机号错误",
                                    Toast.LENGTH_SHORT).show();
            }
            else
            {
                MyToast.makeText(ForgotPassword.this,
                                    "密码已发送到\n" + name + "\n请注意查收!", 1500).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ydDialog.show();
        }

    }

    @Override
    protected void onPause()
    {
        // Dismissing on pause keeps the dialog from staying attached to a window that is no longer
        // in front.
        if (ydDialog != null)
        {
            ydDialog.dismiss();
        }
        super.onPause();
    }
}
