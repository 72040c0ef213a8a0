// Stand-in for Baidu's old map SDK (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.graphics.Point;

/** Maps the whole world onto the view, equirectangular: longitude across, latitude down. */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint geoPoint, Point point) {
		if (point == null) {
			point = new Point();
		}
		// Unlike a real map projection, zoom and pan are ignored: latitude 0, longitude 0 always
		// lands mid-view.
		point.x = (int) ((geoPoint.getLongitudeE6() / 1e6 + 180) / 360 * mapView.getWidth());
		point.y = (int) ((90 - geoPoint.getLatitudeE6() / 1e6) / 180 * mapView.getHeight());
		return point;
	}
}
