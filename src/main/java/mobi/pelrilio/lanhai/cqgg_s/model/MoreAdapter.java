/*
 * Binds a list of string-valued HashMap rows to views that each show an icon and a label. The
 * from[0] value is the decimal text of a drawable resource id and becomes the background of the
 * ImageView with id to[0]. The from[1] value goes to the TextView with id to[1]. getView inflates
 * a row only when no recycled view is offered and keeps its child views in a holder stored as the
 * tag.
 */
package mobi.pelrilio.lanhai.cqgg_s.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MoreAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference; every value is a String, including the icon's resource id.
	 */
	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;
	/**
	 * Holder of the row handled last; it is replaced on every getView call.
	 */
	private ViewHolder mHolder;

	public MoreAdapter(Context context, List<HashMap<String, String>> list, int resource, String[] from, int[] to) {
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
		// A new row is inflated without a parent, and its two child views are cached in the tag so
		// recycled rows skip findViewById.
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
		HashMap<String, String> mMap = this.mList.get(position);
		// A null or empty map leaves a recycled row showing the previous item's icon and label.
		if(mMap!=null && !mMap.isEmpty()){
			// The value must parse as an int, for example String.valueOf(R.drawable.x).
			// Non-numeric text throws NumberFormatException, which is not caught here.
			mHolder.getImageView().setBackgroundResource(Integer.parseInt(mMap.get(this.mFrom[0])));
			mHolder.getTextView().setText(mMap.get(this.mFrom[1]));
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
