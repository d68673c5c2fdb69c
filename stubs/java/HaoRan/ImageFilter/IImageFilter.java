// Replacement for the HaoRan ImageFilter library: a filter that works on an Image's pixel buffer.
package HaoRan.ImageFilter;

public interface IImageFilter {
	Image process(Image image);
}
