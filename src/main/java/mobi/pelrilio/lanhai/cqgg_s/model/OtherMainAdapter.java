/*
 * Binds a list of HashMap rows to image-only views. The from[0] value must be a Bitmap and becomes
 * the background of the ImageView with id to[0]. getView inflates a row only when no recycled view
 * is offered and keeps the ImageView in a holder stored as the row's tag.
 */
package mobi.pelrilio.lanhai.cqgg_s.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class OtherMainAdapter extends BaseAdapter {
	
	 private LayoutInflater mInflater;
	 /**
	  * Held by reference; only the from[0] entry of each map is read.
	  */
	 private List<HashMap<String, Object>> mList;
	 private String[] mFrom;
	 private int[] mTo;
	 /**
	  * Holder of the row handled last; it is replaced on every getView call.
	  */
	 private ViewHolder mHolder;
	 private int mResource;
	 
	 public OtherMainAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] from, int[] to) {
		 this.mInflater = LayoutInflater.from(context);
		 this.mList = list;
		 this.mResource = resource;
		 this.mFrom = from;
		 this.mTo = to;
	 }
	 
	 @Override
	 public int getCount() {
		 return this.mList.size();
	 }
	 
	 @Override
	 public Object getItem(int position) {
		 return this.mList.get(position);
	 }
	 
	 @Override
	 public long getItemId(int position) {
		 return position;
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View mView = null;
		 // The ImageView is found once when the row is created and then reused through the tag.
		 if (convertView == null) {
			 this.mHolder = new ViewHolder();
			 mView = this.mInflater.inflate(this.mResource, null);
			 mHolder.setImageView((ImageView) mView.findViewById(this.mTo[0]));
			 mView.setTag(mHolder);
		 }else
		 {
			 mView = convertView;
			 this.mHolder = (ViewHolder) mView.getTag();
		 }
		 HashMap<String, Object> mMap = this.mList.get(position);
		 // A null or empty map leaves the recycled row showing the previous bitmap.
		 if(mMap!=null && !mMap.isEmpty()){
			 // The bitmap is wrapped in a new drawable on every bind and set as the background; a
			 // non-Bitmap value fails the cast.
			 mHolder.getImageView().setBackgroundDrawable(new BitmapDrawable((Bitmap)mMap.get(this.mFrom[0])));
		 }
		 return mView;
	 }
	 
	 private class ViewHolder 
	 { 
		 private ImageView imageView;
		 
		 public ImageView getImageView() { 
			 return imageView; 
		 } 
		 
		 public void setImageView(ImageView mImageView) { 
			 this.imageView = mImageView; 
		 } 
	 }
}
