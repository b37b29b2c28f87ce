/*
 * A Tag that also receives the raw markup between its opening and closing tags.
 */
package com.norsanor.sdp;

public interface BodyTag extends Tag {

	public void setBodyContent(String bodyContent);
}
