/*
 * Callback contract reporting a tap or a long press on the item at a given list position, together
 * with the view that was touched.
 */
package com.teltatro.videocompression.model.interfaces;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view, int position);

	public void onLongItemClick(View view, int position);
}
