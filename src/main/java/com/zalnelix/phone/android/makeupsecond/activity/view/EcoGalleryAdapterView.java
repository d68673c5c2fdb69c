/*
 * Base for galleries that keep their own click and selection listeners in place of AdapterView's,
 * so callbacks receive the gallery typed as EcoGalleryAdapterView. Subclasses route taps through
 * performItemClick and call fireItemSelected when the selection changes; with no listener set,
 * neither call does anything extra.
 */
package com.zalnelix.phone.android.makeupsecond.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 画廊的AdapterView基类：带自己的点击与选中监听，监听收到的是画廊本身
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends AdapterView<T> {

	public interface OnItemClickListener {
		void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// Plays the standard click sound before dispatching, as AdapterView does for its own
			// listener.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		// With no listener of this type, falls back to AdapterView's own handling, which uses any
		// listener set through AdapterView's setter.
		return super.performItemClick(view, position, id);
	}

	/**
	 * Package-private hook for subclasses. INVALID_POSITION reports onNothingSelected; any other
	 * position reports the selected view and the adapter's id for it, so an adapter must be set
	 * whenever a real position is passed.
	 */
	void fireItemSelected(int position) {
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (position == INVALID_POSITION) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
		}
	}
}
