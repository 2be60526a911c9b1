/*
 * An empty widget type that adds nothing to the base component's title, layout parameters and
 * actions.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWButton extends MTWUIComponent{
	
	public MTWButton(){
		
	}
	
}
