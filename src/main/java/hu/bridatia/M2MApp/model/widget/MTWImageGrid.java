/*
 * Describes a grid widget holding an ordered list of image widgets. Removing an item drops the
 * first element equal to it and does nothing if none is found.
 */
package hu.bridatia.M2MApp.model.widget;

import java.util.ArrayList;
import java.util.List;

public class MTWImageGrid extends MTWUIComponent {
	
	
	/** The images of the grid */
	protected List<MTWImage> items = new ArrayList<MTWImage>();
	
	public void addItem(MTWImage item){
		items.add(item);
	}

	public void removeItem(MTWImage item){
		items.remove(item);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MTWImage> getItems(){
		return items;
	}
	
}
