/*
 * Static debug switches and log category names for the IDE package, registered with LogHelper once
 * the class loads.
 */
package com.norsanor.ibo.ide;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase {
	
	public static boolean debugIBO_IDE = false;
	public static boolean debugIBO_IDE_CONSOLE = false;
	
	public static String IBO_IDE = "IBO.IDE";
	public static String IBO_IDE_CONSOLE = "IBO.IDE.CONSOLE";

	static {
		LogHelper.registerDebugClass(D.class);
	}

}
