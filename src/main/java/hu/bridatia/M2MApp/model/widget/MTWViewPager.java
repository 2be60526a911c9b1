/*
 * Describes a view pager widget that keeps its page components and its content as two separate raw
 * JSON arrays, without turning them into component objects. Both arrays are null until their
 * setters are called.
 */
package hu.bridatia.M2MApp.model.widget;

import org.json.JSONArray;

public class MTWViewPager extends MTWUIComponent {

	/**
	 * json array of the components of the view pager pages
	 */
	protected JSONArray components;
	protected JSONArray content;	
	

	public MTWViewPager() {

	}

	/**
	 * Get the content array of the viewpager
	 * 
	 * @return - content array
	 */
	public JSONArray getContent() {
		return content;
	}

	/**
	 * Set the content array of the ViewPager
	 * 
	 * @param content
	 */
	public void setContent(JSONArray content) {
		this.content = content;
	}

	/**
	 * Return the JSON Array of components
	 * 
	 * @return - components
	 */
	public JSONArray getComponents() {
		return components;
	}

	/**
	 * Set the components of viewpager pages
	 * 
	 * @param components
	 */
	public void setComponents(JSONArray components) {
		this.components = components;
	}
}
