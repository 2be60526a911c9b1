package hu.bridatia.M2MApp.interfaces;

/**
 * MTWInput interface
 * 
 * 
 * 
 */
public interface MTWInput {

	/**
	 * Get the string value of the input
	 * 
	 * @return the string value of the input
	 */
	public String getStringValue();

	/**
	 * Get the integer value of the input
	 * 
	 * @return the integer value of the input
	 */
	public int getIntValue();

}
