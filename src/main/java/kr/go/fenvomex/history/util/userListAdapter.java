/*
 * Fills list rows with the ID, title, URL and zone of saved entries, plus a delete button shown
 * only in edit mode. getView inflates one row per position on first use and keeps it in a table
 * keyed by position, rebinding its fields on each call instead of using the view the list passes
 * in. Pressing delete posts a remove message carrying the entry's ID to the hosting Tab02's
 * handler. Weak references to the returned rows let recycle release their resources later.
 */
package kr.go.fenvomex.history.util;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import kr.go.fenvomex.history.R;
import kr.go.fenvomex.history.SavedContents;
import kr.go.fenvomex.history.StaticResources;
import kr.go.fenvomex.history.Tab02;

public class userListAdapter extends BaseAdapter {
	/**
	 * This class never removes entries, so a position keeps its first inflated view for the
	 * adapter's lifetime.
	 */
	public Hashtable<Integer, View> hashConvertView = new Hashtable<Integer, View>();
	private Context context;
	private List<SavedContents> items;  

	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public userListAdapter (Context context, List<SavedContents> items) { 
		this.context = context; 
		this.items = items; 
	} 

	public void recycle()
	{
		// ref.get() returns null for rows already garbage collected, and that null is passed on as
		// is.
		for (WeakReference<View> ref : mRecycleList)
			RecycleUtils.recursiveRecycle(ref.get());
	}
	@Override 
	public int getCount() { 
		return items.size(); 
	} 

	@Override 
	public long getItemId(int position) {    return 0; } 

	@Override 
	public SavedContents getItem(int position) { 
		return items.get(position); 
	} 

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		SavedContents p = items.get(position);
		ViewHolder holder;
		
		// Row views are cached per position rather than recycled through convertView
		if( !hashConvertView.containsKey(position))
		{
			RelativeLayout relaLay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row, parent, false);
			holder = new ViewHolder();

			holder.tvID = (TextView) relaLay.findViewById(R.id.id);
			holder.tvTitle = (TextView) relaLay.findViewById(R.id.title);
			holder.tvURL 	= (TextView) relaLay.findViewById(R.id.url);
			holder.btnDel   = (ImageButton) relaLay.findViewById(R.id.btnDel);
			holder.tvZone	= (TextView) relaLay.findViewById(R.id.txtZone);

			relaLay.setTag(holder);
			hashConvertView.put(position,relaLay);
			convertView = relaLay;
		}
		else
		{
			convertView = hashConvertView.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		// A focusable child would take focus from the row, which keeps a ListView from delivering
		// item clicks.
		holder.btnDel.setFocusable(false);
		holder.btnDel.setClickable(false);
		// The ID is stored on the button so the listener reads the entry bound now, even when a
		// cached row is rebound to another item.
		holder.btnDel.setTag(p.getID());
		holder.tvZone.setText(p.getZone());
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be a Tab02. Its handler receives HANDLER_REMOVE_ITEM with the
				// row's ID as obj.
				Message msg = new Message();
		    	msg.what = StaticResources.HANDLER_REMOVE_ITEM;
		    	msg.obj = v.getTag();
		    	((Tab02)context).getHandler().sendMessage(msg);
			}
		});
		if(p.isEdit()){holder.btnDel.setVisibility(View.VISIBLE);}
		else {holder.btnDel.setVisibility(View.GONE);}
		holder.tvID.setText(p.getID());
		holder.tvTitle.setText(p.getTitle());
		holder.tvURL.setText(p.getURL());
		
		// A reference is added on every call, cached rows included, so one view can appear in the
		// list several times.
		mRecycleList.add(new WeakReference<View>(convertView));
		return convertView;
	}

	static class ViewHolder{
		TextView tvID;
		TextView tvTitle;
		TextView tvZone;
		TextView tvURL;
		ImageButton btnDel;
	}    


}
