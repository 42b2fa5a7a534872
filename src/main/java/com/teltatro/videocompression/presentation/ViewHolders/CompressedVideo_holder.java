/*
 * Caches the views of one compressed-video list row. They are looked up by id once, when the
 * holder is created, so binding code can set the title, duration, thumbnail and share icon without
 * searching the row again.
 */
package com.teltatro.videocompression.presentation.ViewHolders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatro.videocompression.R;

public class CompressedVideo_holder extends RecyclerView.ViewHolder {
	/**
	 * cv and cardView are both looked up with R.id.cardView, so they point to the same view.
	 */
	public CardView cv;
	public TextView title;
	public TextView videoduration;
	public ImageView imageView;
	public ImageView share_image;
	public CardView cardView;

	public CompressedVideo_holder(View itemView) {
		super(itemView);
		cv = itemView.findViewById(R.id.cardView);
		title = itemView.findViewById(R.id.title);
		videoduration = itemView.findViewById(R.id.durationofvideo);
		imageView = itemView.findViewById(R.id.thumnail);
		share_image = itemView.findViewById(R.id.share_image);
		cardView = itemView.findViewById(R.id.cardView);
	}
}
