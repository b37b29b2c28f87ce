/*
 * Declares a serializable keyed entry whose value can be read as a string, a boolean or an int.
 */
package com.norsanor.ibo.conf;

import java.io.Serializable;

public interface CEntry extends Serializable {

	public String getKey();
	
	public String getValue();

	public boolean getBoolean();
	
	public int getInt();
}
