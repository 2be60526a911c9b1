package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ScrollView;

import hu.bridatia.M2MApp.model.widget.MTWImage;
import hu.bridatia.M2MApp.model.widget.MTWImageGrid;

public class MTWImageGridView extends ScrollView{

	
	public MTWImageGridView(Context context){
		super(context);
	}
	
	/**
	 * Shows the grid's images two to a row; each image runs its own action on a tap.
	 */
	public MTWImageGridView(final Context context,final MTWImageGrid mImageGrid) {
		super(context);
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(2);
		for (MTWImage item : mImageGrid.getItems()) {
			grid.addView(new MTWImageView(context, item));
		}
		addView(grid);
	}

	public int getResourceByString(String name){
		// Looks the id up by name in a fixed package. getIdentifier returns 0 if there is no such
		// id.
		int id = getResources().getIdentifier("hu.bridatia.appaware:id/"+name, null, null);
		return id;
	}
	
}
