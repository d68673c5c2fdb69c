/*
 * Runs the app's screens under Robolectric the way Android would hand them over. start builds an
 * activity through the whole setup lifecycle. follow pops the next intent the application has
 * started and builds that activity in turn. run and until push the main looper's clock forward in
 * 100 ms steps, with a short real sleep per step so answers from network threads can arrive. The
 * read helpers (texts, find, choose, toast) and the setup helpers (prefs, screenshot) serve the
 * tests and LaunchApp.
 */
package com.zalnelix.phone.android.makeupsecond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric as Android would: the ones the app starts are started in turn. */
public class Screens {

	/** Writes "k=v,..." into the default preferences; true and false go in as booleans. */
	public static void prefs(String pairs) {
		// Trace: "login_userid=1,first=true" stores the string "1" under login_userid and the
		// boolean true under first; pieces without '=' or with an empty key are skipped.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (String pair : pairs.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				// Only the exact lowercase words become booleans; "TRUE" is stored as a string.
				if ("true".equals(value) || "false".equals(value)) {
					ed.putBoolean(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else {
					ed.putString(pair.substring(0, eq), value);
				}
			}
		}
		// commit writes synchronously, so the values are in place before a screen that reads them
		// is started.
		ed.commit();
	}

	/** Lets about the given time pass on the main looper's clock, while answers from the network come in. */
	public static void run(long millis) throws InterruptedException {
		// Time goes in whole 100 ms steps, rounded up: run(50) still makes one step and run(300)
		// makes three. Each step sleeps 20 ms of real time so that threads waiting on the network
		// get to run.
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets time pass until the condition holds, at most about the given time. */
	public static void until(BooleanSupplier done, long millis) throws InterruptedException {
		// The condition is checked before each step and nothing is thrown on timeout, so callers
		// assert afterwards. until(..., 20000) takes at most 200 steps, about four seconds of real
		// sleep.
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
			run(100);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		// LocalActivityManager (the tab pages of MainActivity) asks the SDK-sandbox check of Android 15, which
		// Robolectric's package manager can't answer: that check is switched off, as on a device without the sandbox.
		Field flags = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		flags.setAccessible(true);
		final Object real = flags.get(null);
		// Once replaced, the field holds a proxy, so later starts leave it alone instead of
		// wrapping the proxy again.
		if (!Proxy.isProxyClass(real.getClass())) {
			flags.set(null, Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(),
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							// Only that one flag answers false; every other flag method is passed
							// on to the original object.
							return "sandboxActivitySdkBasedContext".equals(method.getName()) ? Boolean.FALSE : method.invoke(real, args);
						}
					}));
		}
		// setup runs the activity through create, start, post-create, resume and visible, so its
		// views are laid out when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen the app starts within the given time, started; null when it starts none. */
	public static Activity follow(long millis) throws Exception {
		// The loop includes t == millis, so follow(0) still checks once and follow(300) checks
		// four times.
		for (long t = 0; t <= millis; t += 100) {
			// getNextStartedActivity removes the intent it returns, so each started screen is
			// followed only once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component, such as one that only carries an action, is popped
			// and skipped, and the wait goes on.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = start(cls, next);
				// 300 ms of looper time lets the new screen's first requests start and be answered
				// before it is returned.
				run(300);
				return activity;
			}
			run(100);
		}
		return null;
	}

	/** The text of the latest toast (the app's own toasts show it in their view's message), or null when none has shown. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView message = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.message);
		// The app's own toasts carry their text in a view with the id message; other toasts fall
		// back to Robolectric's recorded text.
		return t == null ? null : message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The view of that id under v, searched depth first, also inside the windows of tab pages; null when there is none. */
	public static View find(View v, int id) {
		// Visibility is not checked, so hidden and gone views are found too.
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the item with that text in a screen's spinner, once the spinner offers more than one. */
	public static void choose(Activity screen, int spinner, String value) throws Exception {
		Spinner s = (Spinner) screen.findViewById(spinner);
		// The spinner is given up to five seconds to be offered more than one item; on timeout the
		// loop below simply finds nothing.
		until(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1, 5000);
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			// Items are compared with equals to the String, so items that are not Strings never
			// match; when several match, the last one is selected.
			if (value.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
			}
		}
		run(300);
	}

	/** The texts on screen, one per line. */
	public static String texts(Activity activity) {
		StringBuilder s = new StringBuilder();
		texts(activity.getWindow().getDecorView(), s);
		return s.toString();
	}

	private static void texts(View v, StringBuilder s) {
		// A view that is invisible or gone is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Every non-empty text is followed by a newline, even the last one, which lets callers
			// check for a whole line as "text\n".
			s.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), s);
			}
		}
	}

	/** Draws the window into target/screenshots/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws when the window has no width or height, so this needs an activity
		// that setup has already laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The directory is relative to the working directory, and mkdirs also succeeds when it
		// already exists.
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		OutputStream out = new FileOutputStream(png);
		try {
			// PNG is lossless, so the quality of 100 has no effect, and the finally block closes
			// the file even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return png;
	}
}
