/*
 * Custom dialog whose window layout holds a title view and a content frame, which is filled either
 * by setContentLayout with a caller's layout or by setMessage with the built-in message layout.
 * Button listeners, button texts and the message are only stored by their setters and are read
 * when show() runs, so all of them must be set before show(). In message mode, show() reveals each
 * of the three buttons whose listener is set and routes its clicks to onClick, which forwards them
 * to the stored listener.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;

public class DarenDialog extends Dialog implements View.OnClickListener {

    private TextView dialog_title;
    private FrameLayout dialog_content;
    private CharSequence showMsg;
    private String positiveBtnTxt, cancelBtnTxt, prepareBtnTxt;

    private static final int default_layout_id = R.layout.darendialog_btn;
    /**
     * Nonzero once setContentLayout has run; show() then skips all button wiring.
     */
    private int customLayoutId;
    /**
     * 0 means keep the text size from the layout; it is only applied inside setMessage, so set it
     * before that call.
     */
    private float mMessageTextSize = 0;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener prepareListener;

    public DarenDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog);
        // initView must follow setContentView, since the lookups only find views once the layout
        // is in place.
        this.initView();
    }

    public DarenDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setContentView(R.layout.dialog);
        this.initView();
    }

    public DarenDialog(Context context) {
        this(context, R.style.YaoDianDialog);
    }

    private void initView() {
        dialog_title = (TextView) findViewById(R.id.dialog_title_txt);
        dialog_content = (FrameLayout) findViewById(R.id.dialog_content);
    }

    public void setMessageTextSize(float f) {
        mMessageTextSize = f;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view instead of the window title that Dialog.setTitle
        // would set.
        dialog_title.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Each button reports its view id as the which argument, not the DialogInterface.BUTTON_*
        // constants, and the prepare button passes R.id.btn_cancel. Only dialog_close dismisses
        // here, so a button listener must call dismiss() itself.
        int id = v.getId();
        switch (id) {
        case R.id.btn_ok:
            // 确认按钮点击
            positiveListener.onClick(DarenDialog.this, R.id.btn_ok);
            break;
        case R.id.btn_cancel:
            // 取消按钮点击
            cancelListener.onClick(DarenDialog.this, R.id.btn_cancel);
            break;
        case R.id.btn_prepare:
            prepareListener.onClick(DarenDialog.this, R.id.btn_cancel);
            break;
        case R.id.dialog_close:
            this.dismiss();
            break;
        }
    }

    public void setContentLayout(int layout_id) {
        customLayoutId = layout_id;
        LayoutInflater mInflater = getLayoutInflater();
        // Inflating with a null root means the root's layout_ attributes from the XML are not
        // applied.
        View layout = mInflater.inflate(layout_id, null);
        dialog_content.removeAllViews();
        dialog_content.addView(layout);
    }

    @Override
    public void show() {
        // A custom layout shows as it is: the button row is left untouched even if listeners were
        // set.
        if (customLayoutId != 0) {
            try {
                super.show();
            } catch (WindowManager.BadTokenException e) {
                super.dismiss();
            } catch (IllegalStateException e) {
                super.dismiss();
            }
        } else {
            // Buttons are only set up when a non-empty message was given and at least one listener
            // is set; otherwise the dialog shows with the layout's defaults.
            if (showMsg != null && !("".equals(showMsg))) {
                if (positiveListener != null || cancelListener != null || prepareListener != null) {
                    LinearLayout ok_cancel_layout = (LinearLayout) findViewById(R.id.ok_cancel_layout);
                    ok_cancel_layout.setVisibility(View.VISIBLE);
                    Button positiveBtn = (Button) findViewById(R.id.btn_ok);
                    // A null listener hides its button with GONE, so the remaining buttons take
                    // its space; text from the matching setter replaces the layout text only when
                    // it is non-empty.
                    if (positiveListener == null) {
                        positiveBtn.setVisibility(View.GONE);
                    } else {
                        positiveBtn.setOnClickListener(this);
                        if (positiveBtnTxt != null && !(positiveBtnTxt.equals(""))) {
                            positiveBtn.setText(positiveBtnTxt);
                        }
                        positiveBtn.setVisibility(View.VISIBLE);
                    }

                    Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
                    if (cancelListener == null) {
                        cancelBtn.setVisibility(View.GONE);
                    } else {
                        if (cancelBtnTxt != null && !(cancelBtnTxt.equals(""))) {
                            cancelBtn.setText(cancelBtnTxt);
                        }
                        cancelBtn.setOnClickListener(this);
                        cancelBtn.setVisibility(View.VISIBLE);
                    }

                    Button prepareBtn = (Button) findViewById(R.id.btn_prepare);
                    if (prepareListener == null) {
                        prepareBtn.setVisibility(View.GONE);
                    } else {
                        if (prepareBtnTxt != null && !(prepareBtnTxt.equals(""))) {
                            prepareBtn.setText(prepareBtnTxt);
                        }
                        prepareBtn.setOnClickListener(this);
                        prepareBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            try {
                super.show();
            } catch (WindowManager.BadTokenException e) {
                super.dismiss();
            } catch (IllegalStateException e) {
                super.dismiss();
            }
        }
    }

    public TextView setMessage(CharSequence msg) {
        TextView tv = null;
        // A null or empty msg changes nothing and returns null, and showMsg keeps any earlier
        // message.
        if (msg != null && !("".equals(msg))) {
            showMsg = msg;
            // Dialog.findViewById searches the whole window, so this finds the message view if an
            // earlier call or the layout already put it there.
            tv = (TextView) findViewById(R.id.default_dialog_content_txt);
            // Not found, as on the first call or after setContentLayout replaced the content:
            // inflate the message layout into the frame, replacing what is there.
            if (tv == null) {
                LayoutInflater mInflater = getLayoutInflater();
                View layout = mInflater.inflate(R.layout.darendialog_btn, null);
                dialog_content.removeAllViews();
                dialog_content.addView(layout);
                tv = (TextView) findViewById(R.id.default_dialog_content_txt);
                if (mMessageTextSize != 0) {
                    tv.setTextSize(mMessageTextSize);
                }
                tv.setText(msg);

            } else {
                if (mMessageTextSize != 0) {
                    tv.setTextSize(mMessageTextSize);
                }
                tv.setText(msg);

            }
        }
        return tv;
    }

    public void setCancelBtnListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setPrepareBtnListener(DialogInterface.OnClickListener listener) {
        prepareListener = listener;
    }

    public void setPositiveBtnTxt(String str) {
        // Null or empty text is ignored, so an earlier text stays; the other two text setters work
        // the same way.
        if (str != null && !("".equals(str))) {
            positiveBtnTxt = str;
        }
    }

    public void setCancelBtnTxt(String str) {
        if (str != null && !("".equals(str))) {
            cancelBtnTxt = str;
        }
    }

    public void setPrepareBtnTxt(String str) {
        if (str != null && !("".equals(str))) {
            prepareBtnTxt = str;
        }
    }

    public TextView getDefaultText() {
        // Looked up anew on each call, so it reflects whatever the content frame holds now and is
        // null when no such view is present.
        return (TextView) findViewById(R.id.default_dialog_content_txt);
    }

    public ViewGroup getContentView() {
        return dialog_content;
    }

    public String getMessage() {
        // Returns the last non-empty message passed to setMessage.
        return showMsg.toString();
    }

}
