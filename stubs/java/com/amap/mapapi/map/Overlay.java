// Stand-in for the old AMap overlay: a layer kept by a MapView, drawing nothing.
package com.amap.mapapi.map;

public class Overlay {
}
