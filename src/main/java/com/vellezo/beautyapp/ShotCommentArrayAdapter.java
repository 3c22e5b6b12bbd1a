/*
 * Fills comment rows from arr_data and reuses row views through a CommentViewHolder stored as each
 * row's tag. Each row shows the author and the text, plus an extra line for the replied-to comment
 * when there is one. The head picture comes from ImagesCache, or on a miss is fetched by
 * DownloadImagesTask, which checks the view's tag before setting it.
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

public class ShotCommentArrayAdapter extends ArrayAdapter<OneComment> {
	private final Activity context;
	/**
	 * getCount and getItem read this list directly instead of ArrayAdapter's own copy.
	 */
	public ArrayList<OneComment> arr_data;

	public ShotCommentArrayAdapter(Activity context, ArrayList<OneComment> arr_data) {
		super(context, R.layout.onecomment, arr_data);
		this.context = context;
		this.arr_data = arr_data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.onecomment, null);
			CommentViewHolder viewHolder = new CommentViewHolder();
			viewHolder.authorname = (TextView) rowView.findViewById(R.id.comment_authorname);
			viewHolder.content = (TextView) rowView.findViewById(R.id.comment_content);
			viewHolder.replycontent = (TextView) rowView.findViewById(R.id.comment_replycontent);
			viewHolder.headpic = (ImageView) rowView.findViewById(R.id.comment_headpic);
			rowView.setTag(viewHolder);
		}
		CommentViewHolder holder = (CommentViewHolder) rowView.getTag();
		OneComment tmp = arr_data.get(position);
		holder.data = tmp;
		holder.authorname.setText(tmp.authorname);
		holder.content.setText(tmp.content);
		if (tmp.replyto != null) {
			holder.replycontent.setText("回复" + tmp.replyto.authorname + "：" + tmp.replyto.content);
			holder.replycontent.setVisibility(View.VISIBLE);
		} else {
			// Set to GONE for comments with no reply, because a recycled row may still show the
			// reply line of its previous comment.
			holder.replycontent.setVisibility(View.GONE);
		}
		String url = tmp.authorheadpic;
		// Skipped when the view already carries this URL, so rebinding the same row does not fetch
		// again. The tag is set before any download starts, so DownloadImagesTask can tell whether
		// the row has since been reused.
		if (!url.equals(holder.headpic.getTag())) {
			holder.headpic.setTag(url); //tag the image url for recycle check
			Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(url);
			// Called even when bp is null, which clears the picture a recycled row was showing.
			holder.headpic.setImageBitmap(bp);
			if (bp == null) {
				new DownloadImagesTask().execute(holder.headpic);
			}
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return arr_data.size();
	}

	@Override
	public OneComment getItem(int id) {
		return arr_data.get(id);
	}
}
