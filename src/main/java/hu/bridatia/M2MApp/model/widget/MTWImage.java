/*
 * Describes an image widget whose only extra state is the string naming the resource to show.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWImage extends MTWUIComponent{
		
	
	/** The image resource to show */
	protected String resource;

	public MTWImage (){
		
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	
}
