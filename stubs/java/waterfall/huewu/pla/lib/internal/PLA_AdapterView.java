// Replacement for the PLA adapter view: a layout that shows the items of an adapter and
// reports clicks on them.
package waterfall.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {
	public static interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	protected T mAdapter;
	protected OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public Object getItemAtPosition(int position) {
		// Also null for a position at or past the count, where Android's AdapterView passes it on
		// to the adapter's getItem.
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return null;
		}
		return mAdapter.getItem(position);
	}
}
