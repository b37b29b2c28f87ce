/*
 * The contract for page tags: the engine injects page context, parent and attributes, and then
 * calls execute.
 */
package com.norsanor.sdp;

import java.util.Properties;

public interface Tag {

	public void setPageContext(PageContext pageContext);

	public void setParent(Tag parent);

	public void setProperties(Properties properties);

	public void execute() throws SDPException;
}
