/*
 * Shows a menu whose rows are all inflated once in the constructor, one per list item, each with
 * its from[0] text in the TextView with id to[0]. getView returns these fixed rows and never
 * recycles. setFocus switches one row to the selected background and text colour and resets the
 * others. The list size must stay the same after construction, because the row array is sized from
 * it.
 */
package mobi.pelrilio.lanhai.cqgg_s.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.cqgg_s.R;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int mResid;
	private int[] mTo;
	/**
	 * One prebuilt row per list position; getView and setFocus index it directly.
	 */
	private LinearLayout[] mLayouts;
	
	public MenuAdapter(Context context, int resid, List<HashMap<String, String>> list, String[] from, int[] to) {
		this.mInflater = LayoutInflater.from(context);
		this.mResid = resid;
		this.mList = list;
		this.mFrom = from;
		this.mTo = to;
		this.mLayouts = new LinearLayout[this.mList.size()];
		for (int i = 0; i < this.mList.size(); i++) {
			this.mLayouts[i]=(LinearLayout) this.mInflater.inflate(this.mResid, null);
			this.mLayouts[i].setBackgroundResource(R.drawable.menu_item_bg_n);
			HashMap<String, String> mMap = this.mList.get(i);
			// Rows for null or empty maps keep the normal background but get no text.
			if(mMap!=null && !mMap.isEmpty()){
				((TextView)this.mLayouts[i].findViewById(this.mTo[0])).setText(mMap.get(this.mFrom[0]));
				((TextView)this.mLayouts[i].findViewById(this.mTo[0])).setTextColor(0xFFFEFEFE);
			}
		}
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
		// Each position has its own fixed view, so convertView is not reused.
		return this.mLayouts[position];
	}
	
	/**
	 * Example: with three items, setFocus(1) resets rows 0 and 2 to menu_item_bg_n with colour
	 * 0xFFFEFEFE, then gives row 1 menu_item_bg_s with 0xFF80E9D8. A position outside the list
	 * throws.
	 */
	public void setFocus(int position){
		for (int i = 0; i < this.mList.size(); i++) {
			if(position!=i){
				this.mLayouts[i].setBackgroundResource(R.drawable.menu_item_bg_n);
				((TextView)this.mLayouts[i].findViewById(this.mTo[0])).setTextColor(0xFFFEFEFE);
			}
		}
		// Skips highlighting when the list is empty, since there is no row to mark.
		if(this.mList!=null && this.mList.size()>0){
			this.mLayouts[position].setBackgroundResource(R.drawable.menu_item_bg_s);
			((TextView)this.mLayouts[position].findViewById(this.mTo[0])).setTextColor(0xFF80E9D8);
		}
	}
}
