/*
 * Starts the app under Robolectric for manual inspection and follows it through up to five
 * screens, with StubServer answering. Preferences are written before the first screen starts, so
 * its onCreate already sees them. The intent is either the manifest's launch intent or one built
 * from app.activity, and string extras from app.extras are added to it. For each screen in turn
 * the texts are printed and a screenshot is drawn, then the next started screen is followed.
 */
package com.zalnelix.phone.android.makeupsecond;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: with the stand-in server running, launches the manifest's launcher, or the activity that
 * -Dapp.activity=CLASS names, with the string extras -Dapp.extras=k=v,... and the preferences -Dapp.prefs=k=v,...
 * (e.g. login_userid=1), then follows each screen the app starts by itself, printing its texts and writing
 * target/screenshots/ACTIVITY.png. Surefire's default includes don't match this name, so a plain `mvn test`
 * doesn't run it:
 *   mvn -q test -Dtest=LaunchApp [-Dapp.activity=CLASS] [-Dapp.extras=k=v,...] [-Dapp.prefs=k=v,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		// With app.prefs unset the empty string splits into one empty piece, which prefs skips.
		Screens.prefs(System.getProperty("app.prefs", ""));
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String name = System.getProperty("app.activity", "");
		Intent intent;
		if (name.isEmpty()) {
			// The launch intent already names the launcher activity, whose class name is needed
			// below to build it.
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			name = intent.getComponent().getClassName();
		} else {
			// app.activity must be a class name that Class.forName can load, and it is paired with
			// the app's own package.
			intent = new Intent().setClassName(pkg, name);
		}
		for (String pair : System.getProperty("app.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			// Pieces without '=' or with an empty key are skipped; the value is everything after
			// the first '=', so "a=b=c" gives key a and value "b=c", always as a string.
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		Activity activity = Screens.start(Class.forName(name).asSubclass(Activity.class), intent);
		// Half a second of looper time lets the first screen's network answers come in before its
		// texts are read.
		Screens.run(500);
		// At most five screens are shown; the loop ends earlier when no new screen starts within
		// six seconds.
		for (int i = 0; activity != null && i < 5; i++) {
			String screen = activity.getClass().getSimpleName();
			System.out.println("[launch] " + screen + ":");
			for (String text : Screens.texts(activity).split("\n")) {
				System.out.println("[launch]   " + text);
			}
			// Screenshots are named by the screen's simple class name, so the same class reached
			// twice overwrites its file.
			System.out.println("[launch] screen written to " + Screens.screenshot(activity, screen).getAbsolutePath());
			activity = Screens.follow(6000);
		}
	}
}
