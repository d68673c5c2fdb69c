// Replacement for the HaoRan ImageFilter library: the classic sepia colour matrix.
package HaoRan.ImageFilter;

public class SepiaFilter implements IImageFilter {
	public Image process(Image image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int r = image.getRComponent(x, y);
				int g = image.getGComponent(x, y);
				int b = image.getBComponent(x, y);
				image.setPixelColor(x, y, (int) (0.393 * r + 0.769 * g + 0.189 * b),
						(int) (0.349 * r + 0.686 * g + 0.168 * b),
						(int) (0.272 * r + 0.534 * g + 0.131 * b));
			}
		}
		return image;
	}
}
