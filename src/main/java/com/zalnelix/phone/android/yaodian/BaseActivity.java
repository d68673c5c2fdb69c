/*
 * Base screen that wires every subclass into the analytics agent, a LifecycleHelper and a progress
 * overlay. onCreate must run first: it creates the helper that onPause, onResume and onDestroy
 * call, and it inflates progressLayout, which showProgress and hideProgress need. showProgress
 * fills the overlay, fades it in and can arm a timed hide. The timer is a single HideProgressTask
 * posted on handler and calls hideProgress back when it fires.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

/**
 * Subclasses supply getContentView and may override isLoggingEnabled to silence the lifecycle log
 * lines.
 */
public abstract class BaseActivity extends Activity {

    protected RelativeLayout layoutRoot = null;
    protected LinearLayout progressLayout = null;
    private boolean progressShowing = false;
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;
    /**
     * Created with the activity, so it posts to the thread that built it; it runs only the timed
     * hide of the overlay.
     */
    protected Handler handler = new Handler();
    public LifecycleHelper lifecycleHelper;
    public abstract View getContentView();

    public View findView(int resId) {
        return findViewById(resId);
    }

    public View findChildView(View parent, int resId) {
        return parent.findViewById(resId);
    }

    public View findChildByTag(View parent, Object tag) {
        return parent.findViewWithTag(tag);
    }

    /**
     * Shows no icon and shows the spinner; -1 arms no timer, so the message stays until
     * hideProgress.
     */
    public void showProgressMessage(CharSequence content) {
        showProgress(content, 0, true, -1);
    }

    /**
     * Kept as one instance so removeCallbacks can find and cancel the pending hide.
     */
    private Runnable hideProgressTask = new HideProgressTask(this);

    /**
     * iconResId above 0 shows that icon and 0 or less hides it. onlyContent true shows the
     * spinner. cancelable is a delay in milliseconds before the overlay hides itself, with -1
     * meaning never; for example 3000 hides it three seconds later. Needs onCreate to have set
     * progressLayout.
     */
    public void showProgress(CharSequence content, int iconResId, boolean onlyContent, int cancelable) {
        progressShowing = true;
        ProgressBar progressBar = (ProgressBar) progressLayout.findViewById(R.id.progress_progressbar);
        ImageView image = (ImageView) progressLayout.findViewById(R.id.progress_icon);
        if (iconResId > 0) {
            image.setImageResource(iconResId);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView textView = (TextView) progressLayout.findViewById(R.id.progress_content);
        textView.setText(content);
        if (onlyContent) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Fades in only when the overlay was hidden, so a repeat call just swaps the text and icon
        // without replaying the animation.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
            if (showAnimation != null) {
                progressLayout.startAnimation(showAnimation);
            }
        }

        // Cancels any earlier timer first, so an older, shorter delay cannot hide this newer
        // message early.
        handler.removeCallbacks(hideProgressTask);
        if (cancelable != -1) {
            handler.postDelayed(hideProgressTask, cancelable);
        }
    }

    public void hideProgress() {
        // INVISIBLE counts as shown here, so it is also moved to GONE and its timer is cancelled.
        if (progressLayout.getVisibility() != View.GONE) {
            handler.removeCallbacks(hideProgressTask);
            progressLayout.setVisibility(View.GONE);
            if (hideAnimation != null) {
                progressLayout.startAnimation(hideAnimation);
            }
        }
        progressShowing = false;
    }

    public void showToast(CharSequence content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * layoutRoot is null when the layout has no detail_root, hence the guard.
     */
    public void hideOverlay() {
        if (layoutRoot != null) {
            layoutRoot.setVisibility(View.GONE);
        }
    }

    protected boolean isLoggingEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to MobclickAgent's error reporting before any other setup.
        MobclickAgent.onError(this);
        // Must exist before the first onPause, onResume or onDestroy, which all call it without a
        // null check.
        lifecycleHelper = new LifecycleHelper(this);
        if (isLoggingEnabled()) {
            Log.d(getClass().getSimpleName(), getClass().getCanonicalName() + " created.");
        }

        // Looks the root up in whatever content view is set at this point; it may be null, which
        // hideOverlay allows for.
        layoutRoot = (RelativeLayout) findViewById(R.id.detail_root);
        // Inflated with no parent, so it shows only once a caller adds it to a view tree.
        progressLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.progress, null);
        // Focusable and clickable, so once shown it takes taps and focus itself instead of passing
        // them to the views beneath.
        progressLayout.setFocusable(true);
        progressLayout.setFocusableInTouchMode(true);
        progressLayout.setClickable(true);

        // Stock platform fades, used by showProgress and hideProgress only on a real change of
        // visibility.
        showAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last toast so it is not left on screen once the activity is gone.
        lifecycleHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        lifecycleHelper.pause();
        if (isLoggingEnabled()) {
            Log.d(getClass().getSimpleName(), getClass().getCanonicalName() + " paused.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        lifecycleHelper.resume();
        if (isLoggingEnabled()) {
            Log.d(getClass().getSimpleName(), getClass().getCanonicalName() + " resumed.");
        }
    }

    /** Hides the progress overlay when a timed showProgress runs out. */
    static class HideProgressTask implements Runnable {
        private final BaseActivity activity;

        HideProgressTask(BaseActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.hideProgress();
        }
    }

    /** Follows the screen's lifecycle: shows its short messages and drops a pending one once the screen goes. */
    public static class LifecycleHelper {
        private final Activity activity;
        private Toast toast;
        private boolean paused = false;

        LifecycleHelper(Activity activity) {
            this.activity = activity;
        }

        /** Shows a message; a duration under 2000 ms gives a short toast. */
        public void showMessage(CharSequence message, int duration) {
            // For example, 1500 gives LENGTH_SHORT and 2000 or more gives LENGTH_LONG. Keeps the
            // toast so destroy can cancel it.
            toast = Toast.makeText(activity, message, duration < 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
        }

        /**
         * True between the activity's onPause and onResume, since BaseActivity forwards both calls
         * here.
         */
        public boolean isPaused() {
            return paused;
        }

        void pause() {
            paused = true;
        }

        void resume() {
            paused = false;
        }

        /**
         * Only the most recent toast is held, so only that one is cancelled.
         */
        void destroy() {
            if (toast != null) {
                toast.cancel();
            }
        }
    }
}
