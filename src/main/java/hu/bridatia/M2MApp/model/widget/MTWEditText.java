/*
 * Text component that also carries the id of its input field.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWEditText extends MTWText {

	/** id of the input field, the key its value is read by */
	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
