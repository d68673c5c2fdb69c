// Replacement for the HaoRan ImageFilter library: X-ray look, inverted greyscale.
package HaoRan.ImageFilter;

public class XRadiationFilter implements IImageFilter {
	public Image process(Image image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int grey = (image.getRComponent(x, y) * 299 + image.getGComponent(x, y) * 587
						+ image.getBComponent(x, y) * 114) / 1000;
				image.setPixelColor(x, y, 255 - grey, 255 - grey, 255 - grey);
			}
		}
		return image;
	}
}
