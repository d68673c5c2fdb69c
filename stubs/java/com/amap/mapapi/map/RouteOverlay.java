// Stand-in for the old AMap route overlay.
package com.amap.mapapi.map;

public class RouteOverlay extends Overlay {
}
