package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.widget.ScrollView;

import hu.bridatia.M2MApp.model.widget.MTWImageGrid;

public class MTWImageGridView extends ScrollView{

	
	public MTWImageGridView(Context context){
		super(context);
	}
	
	public MTWImageGridView(final Context context,final MTWImageGrid mImageGrid) {
		super(context);
	}

	public int getResourceByString(String name){
		// Looks the id up by name in a fixed package. getIdentifier returns 0 if there is no such
		// id.
		int id = getResources().getIdentifier("hu.bridatia.appaware:id/"+name, null, null);
		return id;
	}
	
}
