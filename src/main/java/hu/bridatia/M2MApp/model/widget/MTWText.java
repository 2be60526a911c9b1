/*
 * Component model that carries one string value through a getter and a setter.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWText extends MTWUIComponent {

	/** The text to show, may hold HTML */
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
