/*
 * Builds a titled dialog whose body frame holds either a caller-supplied layout or a default
 * message layout with up to three buttons: confirm, cancel and preview. Callers configure it
 * before show(). setContentLayout swaps in a custom body, while setMessage inflates the default
 * body when needed and fills its text view. The listener and button-text setters only store
 * values; show() applies them to the buttons, and onClick sends each tap back to the stored
 * listener with this dialog as the first argument. Window errors raised by show() are absorbed by
 * dismissing the dialog.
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

public class CameraDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * setMessage inflates this layout when the body has no default message text view.
     */
    private static final int default_layout_id = R.layout.camera_dialog_layout;
    private CharSequence showMsg;
    /**
     * Becomes nonzero once setContentLayout has run, and show() then skips all button setup.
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
     * Zero leaves the size from the layout untouched; any other value goes to setTextSize inside
     * setMessage, so it must be set before that call.
     */
    private float mMessageTextSize = 0;// 主文字内容大小，没有设置的话就不修改原先配置好的

    /**
     * The content view is set before initView because initView looks up the title and body views
     * inside that layout and would find null otherwise.
     */
    public CameraDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.dialog);
        this.initView();
    }

    public CameraDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.setContentView(R.layout.dialog);
        this.initView();
    }

    /**
     * Uses the app's YaoDianDialog style as the theme.
     */
    public CameraDialog(Context context) {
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
        // Overrides the window title so the text goes into the layout's own title view instead.
        dialog_title.setText(title);
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // show() registers this dialog as click listener only on buttons whose listener is
        // non-null, so each button case here calls a listener that was set at show() time.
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
            // The close view dismisses directly and calls no listener.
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
        // Remembering the id sends show() down the custom path; the inflated layout replaces
        // whatever the body frame held before.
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
    	
        // A custom body gets no button handling, so the button row keeps the state the base layout
        // gives it.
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
	            // The button row is revealed only when a message was set and at least one listener
	            // exists; otherwise the row is left as laid out and super.show() still runs.
	            LinearLayout ok_cancel_layout = (LinearLayout) findViewById(R.id.ok_cancel_layout);
	            ok_cancel_layout.setVisibility(View.VISIBLE);
	            
	            Button positiveBtn = (Button) findViewById(R.id.btn_ok);
	            // A button without a listener is set to GONE so it takes no space; with only a
	            // positive listener, cancel and preview are both GONE and only ok is visible.
	            if (null == positiveListener) {
	                positiveBtn.setVisibility(View.GONE);
	            } else {
	                positiveBtn.setOnClickListener(this);
	                // The setters store only non-empty labels, so if setPositiveBtnTxt was never
	                // called the layout's own label remains.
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
	
	        // Showing with an invalid window token or in a bad state throws; these exceptions are
	        // caught and the dialog dismissed so the caller does not crash.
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
        // Null or empty text returns null and leaves the previous message and views unchanged.
        if (null == showMsg || "".equals(showMsg)) {
            return textview;
        }
        this.showMsg = showMsg;
        // Reuses the default text view if it is already in the body, so repeated calls only update
        // text and size.
        textview = (TextView) findViewById(R.id.default_dialog_content_txt);
        if (null != textview) {
        	if(0!=mMessageTextSize) {//修改主文字大小 
        		textview.setTextSize(mMessageTextSize);
            }
            textview.setText(showMsg);
        } else {
            // No default text view means the body is empty or custom; the default layout replaces
            // that content, but customLayoutId is not reset, so after an earlier setContentLayout
            // show() still takes the custom path.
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
        // Only stored; the button is wired and shown at the next show().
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
        // Null or empty labels are ignored, so a label once set cannot be cleared back to the
        // layout default.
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
        // Returns null until a layout containing the default text view is in the body.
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
    	// showMsg stays null until setMessage receives non-empty text, so call this only after
    	// that.
    	return showMsg.toString();
    }
    
}
