/*
 * Component model that only carries an address for a web view.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWWeb extends MTWUIComponent {

	/** url of the web page to show */
	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
