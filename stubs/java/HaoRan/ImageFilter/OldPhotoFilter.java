// Replacement for the HaoRan ImageFilter library: old black-and-white photo, grey by luminance with a slight warm tone.
package HaoRan.ImageFilter;

public class OldPhotoFilter implements IImageFilter {
	public Image process(Image image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int grey = (image.getRComponent(x, y) * 299 + image.getGComponent(x, y) * 587
						+ image.getBComponent(x, y) * 114) / 1000;
				image.setPixelColor(x, y, grey + 12, grey, grey - 12);
			}
		}
		return image;
	}
}
