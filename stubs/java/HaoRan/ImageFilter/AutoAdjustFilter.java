// Replacement for the HaoRan ImageFilter library: auto levels, each channel's min..max stretched to 0..255.
package HaoRan.ImageFilter;

public class AutoAdjustFilter implements IImageFilter {
	public Image process(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] min = {255, 255, 255};
		int[] max = {0, 0, 0};
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int[] c = {image.getRComponent(x, y), image.getGComponent(x, y), image.getBComponent(x, y)};
				for (int k = 0; k < 3; k++) {
					if (c[k] < min[k]) {
						min[k] = c[k];
					}
					if (c[k] > max[k]) {
						max[k] = c[k];
					}
				}
			}
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setPixelColor(x, y, stretch(image.getRComponent(x, y), min[0], max[0]),
						stretch(image.getGComponent(x, y), min[1], max[1]),
						stretch(image.getBComponent(x, y), min[2], max[2]));
			}
		}
		return image;
	}

	private static int stretch(int v, int min, int max) {
		return max > min ? (v - min) * 255 / (max - min) : v;
	}
}
