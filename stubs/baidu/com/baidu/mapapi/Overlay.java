// Stand-in for Baidu's old map SDK (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.graphics.Canvas;

/** Something drawn over the map; MapView draws each of its overlays, shadow pass first. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
