/*
 * Feeds a list of OneElement items to a ListView. It picks one of two row layouts per item from
 * the item's column value and reuses recycled rows through a ViewHolder kept in each row's tag.
 * Each bind sets a shortened title, the author name and the like count, then shows the picture
 * from ImagesCache or starts a DownloadImagesTask for it. The ismine flag swaps in the
 * rowlayout_self layout for picture rows only.
 */
package com.vellezo.beautyapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPerformanceArrayAdapter extends ArrayAdapter<OneElement> {
	private final Activity context;
	/**
	 * The same list is handed to ArrayAdapter, and getCount, getItem and getView read it directly,
	 * so callers add or remove items here and then call notifyDataSetChanged.
	 */
	public ArrayList<OneElement> arr_data;
	public HashMap<String, OneElement> dic_data;
	public boolean ismine = false;
	public MyPerformanceArrayAdapter(Activity context,ArrayList<OneElement> arr_data) {
		super(context, R.layout.rowlayout, arr_data);
		this.context = context;
		this.arr_data = arr_data;
		this.dic_data = new HashMap<String, OneElement>();
		
	}
	
	public MyPerformanceArrayAdapter(Activity context,ArrayList<OneElement> arr_data,boolean ismine) {
		super(context, R.layout.rowlayout, arr_data);
		this.context = context;
		this.arr_data = arr_data;
		this.dic_data = new HashMap<String, OneElement>();
		this.ismine = ismine;
		
	}
	
	@Override
	   public View getView(int position, View convertView, ViewGroup parent) {
			
			int rowType = getItemViewType(position);
		    View rowView = convertView;
		    if (rowView == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      ViewHolder viewHolder = new ViewHolder();
		      // Both branches look up the same four ids, so the fill step below works whichever
		      // layout was inflated.
		      if(rowType == 0 )
		      {
		    	  rowView = inflater.inflate(R.layout.rowlayout_video, null);
		    	  viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			      viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
			      viewHolder.authorname = (TextView) rowView.findViewById(R.id.author);
			      viewHolder.likenum = (TextView) rowView.findViewById(R.id.likenum);
		      }
		      else if(rowType == 1 )
		      {
		    	  if(this.ismine)
		    	  {
		    		 
		    		  rowView = inflater.inflate(R.layout.rowlayout_self, null);
		    	  }
		    	  else
		    	  {
		    		  rowView = inflater.inflate(R.layout.rowlayout, null);	
		    	  }
		    	  
			      viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			      viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
			      viewHolder.authorname = (TextView) rowView.findViewById(R.id.author);
			      viewHolder.likenum = (TextView) rowView.findViewById(R.id.likenum);
			      
		      }
		      
		      // The holder is kept in the row's tag so a recycled row skips the findViewById
		      // lookups.
		      rowView.setTag(viewHolder);
		    }
		    // fill data
		    ViewHolder holder = (ViewHolder) rowView.getTag();
		    OneElement tmp = arr_data.get(position);
		    holder.data = tmp;
		    String s = tmp.title;
		    // Titles over 90 characters keep their first 89, and "..." is appended in every case:
		    // a 100-character title shows as 89 characters plus "...", and a 20-character one as
		    // 20 plus "...".
		    if(s.length()>90)
		    {
		    	s = s.substring(0,89);
		    }
		    holder.text.setText(s+"...");
		    holder.authorname.setText(tmp.authorname);
		    holder.likenum.setText(String.valueOf(tmp.likenum));
		    String url = tmp.picurl;
		    // This compares references, so the picture is reset and loaded again only when the tag
		    // is a different String object; this stops a recycled row from keeping the previous
		    // item's image.
		    if(url != holder.image.getTag())
			{
		    	holder.image.setTag(url); //tag the image url for recycle check
			    Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(url);
			    if(bp != null)
			    {
			    	holder.image.setImageBitmap(bp);	
			    }
			    else
			    {
			    	// The old bitmap is cleared first so a recycled row shows no stale picture
			    	// while the download runs.
			    	holder.image.setImageBitmap(null);
			    	new DownloadImagesTask().execute(holder.image);
			    }
			}
		    
	    return rowView;
	  }
	
	@Override
	public int getCount()
	{
		return arr_data.size();
	}
	@Override
	public OneElement getItem(int id)
	{
		return arr_data.get(id);
	}
	@Override
	public int getViewTypeCount()
	{
		// This must cover every value getItemViewType returns (0 and 1) so recycled rows come back
		// with a matching layout.
		return 2; //id: 0 - video ; 1 - pic
	}
	
	@Override
	public int getItemViewType(int id)
	{		
		OneElement tmp = arr_data.get(id);
		int ret = 0;
		// Column 5 maps to type 1, while column 3 and any other value fall back to type 0.
		if(tmp.column == 3)
		{
			ret = 0;
		}
		else if (tmp.column == 5)
		{
			ret = 1;
		}
		else
		{
			ret = 0;
		}
		return ret;
	}
	
	
}
