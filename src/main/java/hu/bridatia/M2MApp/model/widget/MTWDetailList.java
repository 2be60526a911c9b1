/*
 * Describes a list widget that keeps its detail entries as an ordered list and can also carry raw
 * JSON content alongside them.
 */
package hu.bridatia.M2MApp.model.widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MTWDetailList extends MTWUIComponent{
	
	protected JSONArray jsonContent;
	
	protected List<MTWDetail> items = new ArrayList<MTWDetail>();
	
	public void addItem(MTWDetail item){
		items.add(item);
	}

	public void removeItem(MTWDetail item){
		items.remove(item);
	}

	/**
	 * Returns the live list, so changes made by callers also change this widget.
	 */
	public List<MTWDetail> getItems(){
		return items;
	}
	
	public JSONArray getJsonContent() {
		return jsonContent;
	}
	
	public void setJsonContent(JSONArray jsonContent) {
		this.jsonContent = jsonContent;
	}
}
