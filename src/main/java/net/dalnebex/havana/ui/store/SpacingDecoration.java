/*
 * Pads grid cells by view type. The header gets the gap below it, and each item gets an equal
 * margin on all sides plus the gap on the outer side of its column. The footer is given no offsets
 * here.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
	private int topSpacing;
	private int bottomSpacing;
	private int sideSpacing;
	private int itemGap;
	public SpacingDecoration(Context context, int margin, int gap){
		sideSpacing = margin;
		itemGap = gap;
		topSpacing = margin;
		bottomSpacing = margin;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView recyclerView, RecyclerView.State state) {
		int position = recyclerView.getChildAdapterPosition(view);
		int viewType = recyclerView.getAdapter().getItemViewType(position);
		if(viewType == ItemType.HEADER.getValue()){
			outRect.set(0, 0, 0, itemGap);
		}
		else if(viewType == ItemType.LEFT.getValue()){
			// With 5 and 11 px, a LEFT cell gets 16 on the left and 5 elsewhere. A LEFT and RIGHT
			// pair therefore sit 10 apart from each other.
			outRect.set(sideSpacing+itemGap, topSpacing, sideSpacing, bottomSpacing);
		}
		else if(viewType == ItemType.RIGHT.getValue()){
			outRect.set(sideSpacing, topSpacing, sideSpacing+itemGap, bottomSpacing);
		}
	}
}
