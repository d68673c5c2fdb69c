// Stand-in for the old AMap place: keeps what it is given.
package com.amap.mapapi.core;

public class PoiItem {
	private final String id;
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(String id, GeoPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
