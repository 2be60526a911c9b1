/*
 * Describes a container widget that holds child components in insertion order, together with a
 * layout type and an optional background bitmap. The one link between parent and child is set when
 * a child is added: the child gets the layout's "orientation" parameter as its parent orientation.
 * The type field has no default, so it stays null until setType is called.
 */
package hu.bridatia.M2MApp.model.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class MTWLayout extends MTWUIComponent {

	/**
	 * List of the components which are in this layout 
	 */
	protected List<MTWUIComponent> components = new ArrayList<MTWUIComponent>();

	/**
	 * LinearLayout,RelativeLayout, List, Scroll
	 */
	public enum LayoutType{LINEAR,RELATIVE,LIST,SCROLL};
	/**
	 * Type of the layout 
	 */
	protected LayoutType type;
	
	/**
	 * Background image of the layout
	 */
	protected Bitmap backgroundimage ; 
	
	/**
	 * Add a component to the layout
	 * @param component
	 */
	public void addComponent(MTWUIComponent component) {		
		// The orientation is copied once, when the child is added, so set the layout's orientation
		// parameter before adding children. Changing it afterwards does not update children that
		// are already in the layout. A missing or empty orientation gives the child null.
		component.setParentOrientation(getLayoutParam("orientation"));
		components.add(component);
	}

	/**
	 * Remove a component if it is exists in the layout
	 * @param component
	 */
	public void removeComponent(MTWUIComponent component) {
		components.remove(component);
	}

	/**
	 * Return the components which are in this layout
	 * @return - the list of the component
	 */
	public List<MTWUIComponent> getComponents() {
		// Returns the live list, so callers can reorder or change the children directly.
		return components;
	}
	
	/**
	 * Get the type of layout
	 * @return LinearLayout,RelativeLayout, List, Scroll
	 */
	public LayoutType getType() {
		return type;
	}

	/**
	 * Set the type of layout
	 * @param type
	 */
	public void setType(LayoutType type) {
		this.type = type;
	}
	
	/**
	 * Get the background image
	 * @return Bitmap background image
	 */
	public Bitmap getBackgroundimage() {
		return backgroundimage;
	}

	/**
	 * Set the background image
	 * @param backgroundimage
	 */
	public void setBackgroundimage(Bitmap backgroundimage) {
		this.backgroundimage = backgroundimage;
	}		

}
