// Replacement for Universal-Image-Loader: NONE decodes the whole image, EXACTLY samples it down to the target width.
package com.nostra13.universalimageloader.core.assist;

/**
 * Only two of the library's values; it also has NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT and
 * EXACTLY_STRETCHED.
 */
public enum ImageScaleType {
	NONE, EXACTLY
}
