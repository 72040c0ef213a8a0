/*
 * Binds a list of HashMap rows to views that each show one bitmap and one line of text. from and
 * to are paired by index: from[0] is the key of a Bitmap shown in the ImageView with id to[0], and
 * from[1] is the key whose value's toString goes to the TextView with id to[1]. getView inflates a
 * row only when no recycled view is offered and keeps the looked-up child views in a holder stored
 * as the row's tag.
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ArticleCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference; changes to the caller's list show up after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;
	/**
	 * Holder of the row handled last; it is replaced on every getView call.
	 */
	private ViewHolder mHolder;
	
	public ArticleCategoryAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] from, int[] to) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		// A fresh row is inflated without a parent, and its child views are found once and stored
		// in the tag for reuse.
		if (convertView == null) {
			this.mHolder = new ViewHolder();
			mView = this.mInflater.inflate(this.mResource, null);
			mHolder.setImageView((ImageView) mView.findViewById(this.mTo[0]));
			mHolder.setTextView((TextView) mView.findViewById(this.mTo[1]));
			mView.setTag(mHolder);
		}else
		{
			mView = convertView;
			mHolder = (ViewHolder) mView.getTag();
		}
		HashMap<String, Object> mMap = this.mList.get(position);
		// A null or empty map leaves the views untouched, so a recycled row keeps the previous
		// item's picture and text.
		if(mMap!=null && !mMap.isEmpty()){
			// The from[0] value must be a Bitmap, or the cast throws. A missing from[1] value
			// makes toString throw.
			mHolder.getImageView().setBackgroundDrawable(new BitmapDrawable((Bitmap)mMap.get(this.mFrom[0])));
			mHolder.getTextView().setText(mMap.get(this.mFrom[1]).toString());
		}
		return mView;
	}
	
	 private class ViewHolder 
	 { 
		 private ImageView imageView; 
		 private TextView textView;
		 
		 public ImageView getImageView() { 
			 return imageView; 
		 } 
		 
		 public TextView getTextView() {
			 return textView; 
		 }
		 
		 public void setImageView(ImageView m_imageView) { 
			 this.imageView = m_imageView; 
		 }
		 
		 public void setTextView(TextView m_textView) {
			 this.textView = m_textView; 
		 } 
	 }
	
}
