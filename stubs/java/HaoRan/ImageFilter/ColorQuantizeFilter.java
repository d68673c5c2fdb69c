// Replacement for the HaoRan ImageFilter library: each channel reduced to a few evenly spaced levels.
package HaoRan.ImageFilter;

public class ColorQuantizeFilter implements IImageFilter {
	private static final int LEVELS = 6;

	public Image process(Image image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setPixelColor(x, y, quantize(image.getRComponent(x, y)),
						quantize(image.getGComponent(x, y)), quantize(image.getBComponent(x, y)));
			}
		}
		return image;
	}

	private static int quantize(int v) {
		int step = 255 / (LEVELS - 1);
		return (v + step / 2) / step * step;
	}
}
