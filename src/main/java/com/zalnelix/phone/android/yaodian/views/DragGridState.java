/*
 * Static fields shared by ScrollLayout and the DragGrid pages: ScrollLayout writes the page, count
 * and width, and takes no swipes while dragging is true.
 */
package com.zalnelix.phone.android.yaodian.views;

/**
 * What the DragGrid pages of HomeNew's menu share while a cell is dragged: the page shown, how many
 * there are, a page's width in pixels, the screen density, and whether a drag or a page switch is
 * under way.
 */
public class DragGridState {
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static int pageWidth = 0;
	public static float density = 1;
	public static boolean dragging = false;
	public static boolean pageSwitching = false;
}
