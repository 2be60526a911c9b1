/*
 * Describes a sensor widget with no state of its own beyond the base component, apart from its own
 * serialization id.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWSensor extends MTWUIComponent{
	
	/**
	 * Version uid for serialization
	 */
	private static final long serialVersionUID = 5618574079675167579L;
	
	/**
	 * Default constructor of sensor widget
	 */
	public MTWSensor(){
		
	}
	
}
