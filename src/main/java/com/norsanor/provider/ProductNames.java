/*
 * Declares lower-case string constants that name products, for any class that implements or refers
 * to the interface; it has no methods.
 */
package com.norsanor.provider;

public interface ProductNames {
	
	public final static String PRODUCT_NAME_INTELLIBO 			= "intellibo";

	public final static String PRODUCT_NAME_INTELLIBO_IDE		= "intellibo_ide";

	public final static String PRODUCT_NAME_INTELLIBO_PLUGIN_ 	= "intellibo_plugin";	

	public final static String PRODUCT_NAME_INTELLIBO_ECLIPSE 	= "intellibo_eclipse";

	public final static String PRODUCT_NAME_INTELLIBO_JBUILDER	= "intellibo_jbuilder";

}
