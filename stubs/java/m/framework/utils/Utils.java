// Stand-in for the ShareSDK service's utility class: dp to px with the display density.
package m.framework.utils;

import android.content.Context;

public class Utils {
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
