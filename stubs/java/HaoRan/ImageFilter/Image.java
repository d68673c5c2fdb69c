// Replacement for the HaoRan ImageFilter library: the picture a filter works on,
// an int[] pixel buffer read from the source and a mutable copy that receives the result.
package HaoRan.ImageFilter;

import android.graphics.Bitmap;

public class Image {
	public Bitmap image;
	public Bitmap destImage;
	private int width;
	private int height;
	private int[] colors;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		destImage = img.copy(Bitmap.Config.ARGB_8888, true);
		colors = new int[width * height];
		img.getPixels(colors, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colors[y * width + x] >> 16) & 0xff;
	}

	public int getGComponent(int x, int y) {
		return (colors[y * width + x] >> 8) & 0xff;
	}

	public int getBComponent(int x, int y) {
		return colors[y * width + x] & 0xff;
	}

	public void setPixelColor(int x, int y, int r, int g, int b) {
		int i = y * width + x;
		colors[i] = (colors[i] & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	public Bitmap getImage() {
		return destImage;
	}

	public void copyPixelsFromBuffer() {
		destImage.setPixels(colors, 0, width, 0, 0, width, height);
	}
}
