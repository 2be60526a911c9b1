/*
 * Data holder for a detail component that adds a description, an image url and a subtitle to
 * MTWUIComponent. It only stores and returns these values and has no behaviour of its own.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWDetail extends MTWUIComponent {

	protected String description;
	protected String imageUrl;
	protected String subtitle;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
