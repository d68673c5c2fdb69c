// Replacement for Universal-Image-Loader: how one image is loaded, cached and shown.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
	final int imageOnLoading;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final Bitmap.Config bitmapConfig;
	final ImageScaleType imageScaleType;
	final BitmapDisplayer displayer;
	final int inputWidth;
	final boolean zoom;

	private DisplayImageOptions(Builder builder) {
		imageOnLoading = builder.imageOnLoading;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		bitmapConfig = builder.bitmapConfig;
		imageScaleType = builder.imageScaleType;
		displayer = builder.displayer;
		inputWidth = builder.inputWidth;
		zoom = builder.zoom;
	}

	public static class Builder {
		private int imageOnLoading;
		private int imageOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		/**
		 * Defaults to EXACTLY in this stub, unlike Universal-Image-Loader, whose builder defaults
		 * to IN_SAMPLE_POWER_OF_2.
		 */
		private ImageScaleType imageScaleType = ImageScaleType.EXACTLY;
		private BitmapDisplayer displayer;
		private int inputWidth;
		private boolean zoom;

		public Builder showImageOnLoading(int imageRes) {
			imageOnLoading = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		// Width in pixels the image is decoded for; 0 takes the view's width.
		public Builder setInputWidth(int inputWidth) {
			this.inputWidth = inputWidth;
			return this;
		}

		// Scales the decoded bitmap to the input width, keeping its aspect ratio.
		public Builder setZoom(boolean zoom) {
			this.zoom = zoom;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
