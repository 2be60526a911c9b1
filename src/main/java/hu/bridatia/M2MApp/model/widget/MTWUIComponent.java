/*
 * Serves as the base of every widget model. It holds a title, free-form string layout parameters,
 * an action object, the ids of the click and long-click actions, and the orientation of the
 * enclosing container. Layout parameters live in a map. A key whose value is empty counts as
 * absent in both getLayoutParam and hasLayoutParam, so callers can check with one method and read
 * with the other and get consistent answers. MTWLayout.addComponent fills parentOrientation from
 * its own layout parameters.
 */
package hu.bridatia.M2MApp.model.widget;

import hu.bridatia.M2MApp.model.action.MTWAction;

import java.io.Serializable;
import java.util.HashMap;

public class MTWUIComponent implements Serializable {
	
	/**
	 * serial id
	 */
	private static final long serialVersionUID = 262984372773526607L;
	
	/**
	 * title
	 */
	protected String title;
	
	/**
	 * layout parameters
	 */
	protected HashMap<String, String> layoutParams = new HashMap<String, String>();
	
	/**
	 * The action of the component
	 */
	protected MTWAction action;
	
	/**
	 * The name of the orientation of the parent container element
	 */
	protected String parentOrientation;
	
	/**
	 * Id of the onclick action of the component
	 */
	protected String onClickActionId;
	
	/**
	 * Id of the onlongclick action of the component
	 */
	protected String onLongClickActionId;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLayoutParam(String name) {
		String ret = null;	
		// Missing keys, empty strings and null values all come back as null. For example, after
		// addLayoutParam("orientation", "") this returns null, while addLayoutParam("orientation",
		// "vertical") makes it return "vertical". Adding the same name twice keeps only the last
		// value.
		if (layoutParams.containsKey(name) && !"".equals(layoutParams.get(name))) {
	    		ret = layoutParams.get(name);
    		}
		return ret;
	}

	public void addLayoutParam(String name, String value) {
		layoutParams.put(name, value);
	}
	
	public boolean hasLayoutParam(String name) {
		// Applies the same rule as getLayoutParam, so this is true exactly when getLayoutParam
		// returns a non-null value.
		return layoutParams.containsKey(name) && !"".equals(layoutParams.get(name));
		
	}
	
	public MTWAction getAction() {
		return action;
	}

	public void setAction(MTWAction action) {
		this.action = action;
	}

	/**
	 * Get the parent orientation
	 * @return parent orientation
	 */
	public String getParentOrientation() {
		return parentOrientation;
	}

	/**
	 * Set the parent orientation
	 * @param parentOrientation
	 */
	public void setParentOrientation(String parentOrientation) {
		// Normally set by MTWLayout.addComponent from the layout's "orientation" parameter, which
		// means it may be null.
		this.parentOrientation = parentOrientation;
	}

	/**
	 * Get the onClickactionId of the component
	 * @return actionId of onclick action 
	 */
	public String getOnClickActionId() {
		return onClickActionId;
	}

	/**
	 * Set the onClickactionId of the component
	 * @param onClickActionId of the component
	 */
	public void setOnClickActionId(String onClickActionId) {
		this.onClickActionId = onClickActionId;
	}
	/**
	 * Get the onLongClickactionId of the component
	 * @return actionId of onlongclick action 
	 */
	public String getOnLongClickActionId() {
		return onLongClickActionId;
	}

	/**
	 * Set the onLongClickactionId of the component
	 * @param onLongClickActionId of the component
	 */
	public void setOnLongClickActionId(String onLongClickActionId) {
		this.onLongClickActionId = onLongClickActionId;
	}	
}
