package ixrevel.io;

public interface DataFormatContext {

	/**
	 * A data format size property.
	 */
	static final String SIZE = "SIZE";
	
	/**
	 * The result may be null or of any type; callers check its type, as size does with SIZE.
	 */
	Object getDataFormatProperty(String propertyName);
}
