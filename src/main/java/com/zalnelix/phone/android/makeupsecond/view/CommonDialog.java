/*
 * Shows a dialog with a title view and a body frame that holds either a caller's own layout or a
 * default message layout with optional confirm, cancel and preview buttons. Setup happens before
 * show(): setContentLayout installs a custom body, and setMessage fills the default text view,
 * inflating the default body if it is missing. Listeners and button labels are only stored by
 * their setters. show() copies them onto the buttons, and onClick later forwards each tap to the
 * matching listener. Exceptions from attaching the window are caught and turned into a dismiss.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * The body setMessage inflates when no default message text view is present.
     */
    private static final int default_layout_id = R.layout.makeup_default_dialog_layout;
    private CharSequence showMsg;
    /**
     * Nonzero after setContentLayout; show() checks it to decide whether to touch the buttons at
     * all.
     */
    private int customLayoutId;
    private TextView dialog_title;
    private FrameLayout dialog_content;
    private DialogInterface.OnClickListener positiveListener;// 确定listener
    private DialogInterface.OnClickListener cancelListener;// 取消listener
    private DialogInterface.OnClickListener prepareListener;// 预览listener
    private String positiveBtnTxt; // 确定按钮文字
    private String cancelBtnTxt; // 取消按钮文字
    private String prepareBtnTxt; // 预览按钮文字
    /**
     * Applied only when nonzero, and only inside setMessage, so it has no effect on text already
     * set.
     */
    private float mMessageTextSize = 0;// 主文字内容大小，没有设置的话就不修改原先配置好的

    /**
     * initView must follow setContentView, since the title and body lookups search the layout set
     * here.
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.dialog);
        this.initView();
    }

    public CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.setContentView(R.layout.dialog);
        this.initView();
    }

    public CommonDialog(Context context) {
        // Defaults the theme to the YaoDianDialog style.
        this(context, R.style.YaoDianDialog);
    }

    private void initView() {
        dialog_title = (TextView) findViewById(R.id.dialog_title_txt);
        dialog_content = (FrameLayout) findViewById(R.id.dialog_content);
    }
    
    /**
     * @param size 注意：必须在设置主文字内容之前进行该设置操作
     */
    public void setMessageTextSize(float size) {
        this.mMessageTextSize = size;
    }
    
    /**
     * 设置弹窗标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's title view rather than the window's own title.
        dialog_title.setText(title);
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only buttons that show() wired with a non-null listener call back here, so the listener
        // calls below do not see null.
        int id = v.getId();
        switch (id) {
        case R.id.btn_ok:
            positiveListener.onClick(this, R.id.btn_ok);
            break;
        case R.id.btn_cancel:
            cancelListener.onClick(this, R.id.btn_cancel);
            break;
        case R.id.btn_prepare://预览
        	prepareListener.onClick(this, R.id.btn_cancel);
        	break;
        case R.id.dialog_close:
            // Dismisses without notifying any listener.
            this.dismiss();
            break;
        default:
            break;
        }
    }
    
    /**
     * 设置自定义弹窗内容布局
     * @param resId
     */
    public void setContentLayout(int resId) {
        // The new layout replaces the frame's children, and the stored id makes show() skip button
        // setup from now on.
        customLayoutId = resId;
        View layout = getLayoutInflater().inflate(resId, null);
        dialog_content.removeAllViews();
        dialog_content.addView(layout);
    }

    /**
     * 弹窗展示
     */
    @Override
    public void show() {
    	
        // The custom path shows the dialog as is and never touches the button row.
        if(0 != customLayoutId){//自定义布局
            try {
                super.show();
            } catch (WindowManager.BadTokenException e) {
                this.dismiss();
            } catch (IllegalStateException e) {
                this.dismiss();
            }
            
        }else{//默认布局
        	//显示按钮
	        if (null != showMsg && !"".equals(showMsg) && (null != positiveListener||null != cancelListener||null != prepareListener)) {
	            // Buttons are configured only if a non-empty message exists and at least one of
	            // the three listeners is set.
	            LinearLayout ok_cancel_layout = (LinearLayout) findViewById(R.id.ok_cancel_layout);
	            ok_cancel_layout.setVisibility(View.VISIBLE);
	            
	            Button positiveBtn = (Button) findViewById(R.id.btn_ok);
	            // Missing listeners hide their button with GONE; for example, setting only cancel
	            // and preview leaves the ok button out of the row.
	            if (null == positiveListener) {
	                positiveBtn.setVisibility(View.GONE);
	            } else {
	                positiveBtn.setOnClickListener(this);
	                // Without a stored label the button keeps the text from the layout.
	                if(null!=positiveBtnTxt && !(positiveBtnTxt.equals("")))
	                	positiveBtn.setText(positiveBtnTxt);
	                
	                positiveBtn.setVisibility(View.VISIBLE);
	            }
	            
	            Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
	            if (null == cancelListener) {
	                cancelBtn.setVisibility(View.GONE);
	            } else {
	            	if(null!=cancelBtnTxt && !(cancelBtnTxt.equals("")))
	                	cancelBtn.setText(cancelBtnTxt);
	                cancelBtn.setOnClickListener(this);
	                cancelBtn.setVisibility(View.VISIBLE);
	                 
	            }
	            
	            Button prepareBtn = (Button) findViewById(R.id.btn_prepare);
	            if (null == prepareListener) {
	            	prepareBtn.setVisibility(View.GONE);
	            } else {
	            	if(null!=prepareBtnTxt && !(prepareBtnTxt.equals("")))
	            		prepareBtn.setText(prepareBtnTxt);
	            	prepareBtn.setOnClickListener(this);
	            	prepareBtn.setVisibility(View.VISIBLE);
	                 
	            }
	            
        	}
	
	        // BadTokenException or IllegalStateException while showing ends in dismiss() instead
	        // of propagating.
	        try {
	            super.show();
	        } catch (WindowManager.BadTokenException e) {
	            this.dismiss();
	        } catch (IllegalStateException e) {
	            this.dismiss();
	        }
        }
    }

    /**
     * 设置展示文字内容
     */
    public TextView setMessage(CharSequence showMsg) {
        TextView textview = null;
        // Null or empty input returns null and keeps any earlier message.
        if (null == showMsg || "".equals(showMsg)) {
            return textview;
        }
        this.showMsg = showMsg;
        // If the default text view already exists, only its size and text change.
        textview = (TextView) findViewById(R.id.default_dialog_content_txt);
        if (null != textview) {
        	if(0!=mMessageTextSize) {//修改主文字大小 
        		textview.setTextSize(mMessageTextSize);
            }
            textview.setText(showMsg);
        } else {
            // Otherwise the default layout replaces the body, custom content included, and
            // customLayoutId keeps its old value.
            View layout = getLayoutInflater().inflate(default_layout_id, null);
            dialog_content.removeAllViews();
            dialog_content.addView(layout);
            textview = (TextView) findViewById(R.id.default_dialog_content_txt);
            if(0!=mMessageTextSize) {//修改主文字大小 
        		textview.setTextSize(mMessageTextSize);
            }
            textview.setText(showMsg);
        }
        return textview;
    }

    /**
     * 取消监听
     */
    public void setCancelBtnListener(DialogInterface.OnClickListener listener) {
        // Takes effect only at the next show(), which attaches the click handling.
        this.cancelListener = listener;
    }

    /**
     * 确认监听
     */
    public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }
    
    /**
     * 预览监听
     */
    public void setPrepareBtnListener(DialogInterface.OnClickListener listener) {
        this.prepareListener = listener;
    }

    /**
     * 确定按钮txt
     */
    public void setPositiveBtnTxt(String text) {
        // Null and empty labels are dropped, so a stored label stays until replaced by another
        // non-empty one.
        if (null == text || "".equals(text)) {
            return;
        }
        this.positiveBtnTxt = text;
    }
    
    /**
     * 取消按钮txt
     */
    public void setCancelBtnTxt(String text) {
        if (null == text || "".equals(text)) {
            return;
        }
        this.cancelBtnTxt = text;
    }
    
    /**
     * 预览按钮txt
     */
    public void setPrepareBtnTxt(String text) {
        if (null == text || "".equals(text)) {
            return;
        }
        this.prepareBtnTxt = text;
    }

    /**
     * 获取默认布局的文字信息
     */
    public TextView getDefaultText() {
        // Null until the default layout, or a layout with the same text view id, is in the body.
        TextView textview = (TextView) findViewById(R.id.default_dialog_content_txt);
        return textview;
    }

    /**
     * 获取当前弹窗内容
     */
    public ViewGroup getContentView() {
        return dialog_content;
    }

    /**
     * 获取提示文字
     * @return
     * showMsg
     */
    public String getMessage(){
    	// Requires an earlier setMessage with non-empty text, since showMsg is null until then.
    	return showMsg.toString();
    }
	
}
