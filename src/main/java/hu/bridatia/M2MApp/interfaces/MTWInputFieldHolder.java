package hu.bridatia.M2MApp.interfaces;

/**
 * Container for input fields on a page
 * (Usually a Activity will implement it
 * with methods to handle the input fields'
 * values) 
 */
public interface MTWInputFieldHolder {

	/**
	 * Get the input field string value by id
	 * 
	 * @param inputFieldId the ID of the input field
	 * @return the string value of the input field
	 */
	public String getStringValueById(String inputFieldId);
	
	/**
	 * Get the input field int value by id
	 * 
	 * @param inputFieldId the ID of the input field
	 * @return the int value of the input field
	 */
	public int getIntValueById(String inputFieldId);
}
