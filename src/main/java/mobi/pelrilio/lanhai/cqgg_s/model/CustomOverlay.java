/*
 * Draws the icon_marka bitmap at one map point given at construction. The point is projected to
 * screen pixels on every draw, so the marker follows panning and zooming.
 */
package mobi.pelrilio.lanhai.cqgg_s.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import mobi.pelrilio.lanhai.cqgg_s.R;

public class CustomOverlay extends Overlay {
	 GeoPoint geoPoint=null;
	 Paint paint = null;
	 MapView mMapView = null;
	 Context mContext = null;
	 public CustomOverlay(Context context,MapView mapView, int la,int lo) {
		 this.mContext = context;
		 this.mMapView =mapView;
		 paint = new Paint();
		 geoPoint = new GeoPoint(la,lo);
	 }
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		Point point=null;
		// Projects with the map view given to the constructor; passing null makes the returned
		// Point the one used.
		point = mMapView.getProjection().toPixels(geoPoint, point);
		// The bitmap's top-left corner sits on the point, not its centre.
		canvas.drawBitmap(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.icon_marka)).getBitmap(),point.x,point.y,paint);
	}
}
