/*
 * Abstract base for built-in demo applications; it adds nothing to the inherited application
 * entity.
 */
package hu.bridatia.M2MApp.util.mockup;

import hu.bridatia.M2MApp.entity.APWApplication;

public abstract class MTWMockup extends APWApplication{
	
	public MTWMockup()
	{
		super();
	}
}
