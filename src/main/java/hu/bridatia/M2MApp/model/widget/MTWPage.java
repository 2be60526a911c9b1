/*
 * Adds only an id string to MTWLayout and pins serialVersionUID so that serialized pages keep a
 * fixed stream version.
 */
package hu.bridatia.M2MApp.model.widget;

/**
 * A page of an application: the root layout of its components, with the page id.
 */
public class MTWPage extends MTWLayout {

	private static final long serialVersionUID = 4471522311935634513L;

	/** id of the page in the application descriptor */
	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
