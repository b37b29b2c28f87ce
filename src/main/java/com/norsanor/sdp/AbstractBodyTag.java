/*
 * Base class for tags with a body: it stores the raw body markup and can feed it back through the
 * page engine, with this tag as parent.
 */
package com.norsanor.sdp;

public abstract class AbstractBodyTag extends AbstractTag implements BodyTag {

	private String bodyContent;

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	protected String getBodyContent() {
		return bodyContent;
	}

	protected void evaluateBodyContent() throws SDPException {
		getPageContext().evaluate(getBodyContent(), this);
	}
}
