package com.zalnelix.phone.android.makeupsecond;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start: launches the manifest's launcher, or the activity that -Dapp.activity=CLASS names, with the
 * extras -Dapp.extras=k=v,..., with the stand-in server running, prints the texts on screen and writes target/screenshots/ACTIVITY.png.
 * Surefire's default includes don't match this name, so a plain `mvn test` doesn't run it:
 *   mvn -q test -Dtest=LaunchApp [-Dapp.activity=CLASS] [-Dapp.extras=k=v,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String name = System.getProperty("app.activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			name = intent.getComponent().getClassName();
		} else {
			intent = new Intent().setClassName(pkg, name);
		}
		for (String pair : System.getProperty("app.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("[launch] started " + name);
		dump(activity.getWindow().getDecorView());
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, cls.getSimpleName() + ".png");
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("[launch] screen written to " + png.getAbsolutePath());
	}

	private static void dump(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[launch]   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i));
			}
		}
	}
}
