/*
 * Renders an HTML preview of the item selected in the project editor: a class design node, a field
 * design node, or a default page. Each show method loads a template named in a resource bundle,
 * builds a fresh PageContext that writes into a byte buffer, installs it on the one shared
 * SDPEngine, evaluates the template and puts the buffer's text into a read-only editor pane. Class
 * and field previews first place mapping metadata, read through a ProjectEditorMetadataProvider,
 * into the context as page attributes. The kind of view and the names last shown are remembered so
 * updateCurrentView can render the same item again, and failures are rendered through an error
 * template instead.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.ide.editor.ClassDesignNode;
import com.norsanor.ibo.ide.editor.FieldDesignNode;
import com.norsanor.ibo.ide.editor.IBOProjectEditor;
import com.norsanor.ibo.ide.editor.ProjectEditorMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.io.TextFile;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPEngine;
import com.norsanor.sdp.SDPException;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Display preview 
 * 
 */
public class PreviewPane extends JPanel {
	private static final long serialVersionUID = 2499977467919527554L;
	
	private IBOProjectEditor projectEditor;
	/**
	 * One engine serves every render; each render swaps in its own PageContext before evaluating,
	 * so the output lands in that render's buffer.
	 */
	private SDPEngine sdpEngine;
	
	public PreviewPane() {
		this(null);
	}

	public PreviewPane(IBOProjectEditor projectEditor) {
		this.projectEditor = projectEditor;
		
		sdpEngine = new SDPEngine();		
		sdpEngine.registerTagClassNameResource("com/norsanor/ibo/ide/editor/preview/preview-tags");
		
		try {
			 jbInit();
			 // The HTML content type makes the editor render the templates' output as markup
			 // rather than plain text; if setup throws, the trace is printed and the pane is still
			 // constructed.
			 edtPreview.setContentType("text/html");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-renders whatever was shown last, using the stored view kind and names rather than a new
	 * selection.
	 */
	public void updateCurrentView() {

		switch(cuurentShowedType) {
			case SHOW_CLASS:
				showClassPreview(currentClassName);
				break;
			case SHOW_FIELD:
				showFieldPreview(currentClassName, currentFieldName);
				break;
			case SHOW_DEFAULT:
			default:
				showDefaultPreview();
				break;
		}
	}

	/**
	 * Chooses the preview from the runtime type of the item; a field node is previewed under its
	 * owning class's full name, and any other object, including null, falls back to the default
	 * page.
	 */
	public void updateContent(Object item) {

		if(item instanceof ClassDesignNode) {
			ClassDesignNode classNode = (ClassDesignNode)item;
			cuurentShowedType = SHOW_CLASS;
			showClassPreview(classNode.getFullClassName());
		} 
		else if(item instanceof FieldDesignNode) {
			FieldDesignNode fieldNode = (FieldDesignNode)item;
			ClassDesignNode classNode = fieldNode.getClassNode();
			cuurentShowedType = SHOW_FIELD;
			showFieldPreview(classNode.getFullClassName(), fieldNode.getFieldName());
		}
		else {
			cuurentShowedType = SHOW_DEFAULT;
			showDefaultPreview();
		}
	}
	
	private BorderLayout mainLayout = new BorderLayout();
	private JScrollPane scrPreview = new JScrollPane();
	private JEditorPane edtPreview = new JEditorPane();

	private void jbInit() throws Exception {
		setLayout(mainLayout);
		edtPreview.setEditable(false);
		add(scrPreview, BorderLayout.CENTER);
		scrPreview.getViewport().add(edtPreview, null);
	}
	
	public void showDefaultPreview() {
		 cuurentShowedType = SHOW_DEFAULT;
		 
	     char[] template = getTemplate("template.default");
	     
	     ByteArrayOutputStream out = new ByteArrayOutputStream();
	     // A new buffer and context per render keep earlier output out of this page; the context
	     // must be set on the engine before evaluate is called.
	     PageContext pageContext = new PageContext(sdpEngine, out);
		 sdpEngine.setPageContext(pageContext);

	     try {
	         sdpEngine.evaluate(template, 0, template.length - 1);
	         setDocument(out.toString());	         
	     }
	     catch(SDPException ex) {
	    	 showError(ex);
	     }
	}

	/**
	 * Selects which of the three views updateCurrentView repeats; currentClassName and
	 * currentFieldName keep the last names even after switching to the default view.
	 */
	private int cuurentShowedType = SHOW_DEFAULT;
	private static final int SHOW_DEFAULT = 0;
	private static final int SHOW_CLASS = 1;
	private static final int SHOW_FIELD = 2;
	private String currentClassName = null;
	private String currentFieldName = null;
	
	public void showClassPreview(String fullClassName) {
		// Null or empty names return without changing the stored state or the display.
		if(fullClassName == null || fullClassName.length() == 0)
			return;

		 cuurentShowedType = SHOW_CLASS;
		 currentClassName = fullClassName;
		 
	     char[] template = getTemplate("template.class");
	     
	     ByteArrayOutputStream out = new ByteArrayOutputStream();
	     PageContext pageContext = new PageContext(sdpEngine, out);
		 sdpEngine.setPageContext(pageContext);

	     try {
	    	 RuntimeMetadataProvider provider = new ProjectEditorMetadataProvider(projectEditor);
	    	 // Unlike the field preview, no null check is made here; the class template receives
	    	 // whatever the provider returns.
	    	 ClassMappingMetadata classMapping = provider.getClassMappingMetadata(fullClassName);
	    	 pageContext.setAttribute("classMapping", classMapping);
				
	         sdpEngine.evaluate(template, 0, template.length - 1);
	         setDocument(out.toString());
	     }
	     catch(Throwable ex) {
	    	 showError(ex);
	     }
	}

	public void showFieldPreview(String fullClassName, String fieldName) {
		if(fullClassName == null || fullClassName.length() == 0 
				|| fieldName == null || fieldName.length() == 0)
			return;
			
		 cuurentShowedType = SHOW_FIELD;
		 currentClassName = fullClassName;
		 currentFieldName = fieldName;
		 
	     char[] template = getTemplate("template.field");
	     
	     ByteArrayOutputStream out = new ByteArrayOutputStream();
	     PageContext pageContext = new PageContext(sdpEngine, out);
		 sdpEngine.setPageContext(pageContext);

	     try {
	    	 RuntimeMetadataProvider provider = new ProjectEditorMetadataProvider(projectEditor);
	    	 ClassMappingMetadata classMapping = provider.getClassMappingMetadata(fullClassName);
	    	 // Without a class mapping the field cannot be looked up, so the failure is routed to
	    	 // the error page.
	    	 if(classMapping == null)
	    		 throw new RuntimeException("No class mapping found.");
	    	 
			 FieldMappingMetadata fieldMapping = classMapping.getFieldMappingMetadata(fieldName);
	    	 pageContext.setAttribute("fieldMapping", fieldMapping);
				
	         sdpEngine.evaluate(template, 0, template.length - 1);
	         setDocument(out.toString());
	     }
	     catch(Throwable ex) {
	    	 showError(ex);
	     }
	}
	
	/**
	 * Renders the error template with the throwable under the exception attribute; for an
	 * SDPException with a nested cause, the cause replaces it so the page shows the underlying
	 * failure. If the error template itself fails, a plain text message is shown instead.
	 */
	private void showError(Throwable error) {
		 char[] template = getTemplate("template.error");
   
	     ByteArrayOutputStream out = new ByteArrayOutputStream();
	     PageContext pageContext = new PageContext(sdpEngine, out);
	     
	     pageContext.setAttribute("exception", error);
	     if(error instanceof SDPException) {
	    	 SDPException sdpEx = (SDPException) error;
	    	 Throwable nested = sdpEx.getNestedThrowable();
	    	 if(nested != null)
	    		 pageContext.setAttribute("exception", nested);
	    	 
	     }
	     
		 sdpEngine.setPageContext(pageContext);

	     try {
	         sdpEngine.evaluate(template, 0, template.length - 1);
	         setDocument(out.toString());
	     }
	     catch(SDPException ex) {
	         setDocument("Internal Error: " + ex.toString());
	     }		
	}
	
	/**
	 * Resolves a key such as template.class to a file name through the templates resource bundle,
	 * then loads that file from the classpath under this package. A missing key, missing resource
	 * or read error all yield an empty array instead of an exception; the stream is closed in the
	 * finally block after loading.
	 */
	private char[] getTemplate(String templateName) {
		try {
		     ResourceBundle bundle = ResourceBundle
	     	.getBundle("com/norsanor/ibo/ide/editor/preview/templates");
		     String resName = "/com/norsanor/ibo/ide/editor/preview/"
		         + bundle.getString(templateName);
	         
	         InputStream is = getClass().getResourceAsStream(resName);
	         if(is != null) {
	        	 try {
			         TextFile textFile = new TextFile();
			         textFile.load(is);
			         
			         return textFile.getContent().toCharArray();
	        	 }
	        	 finally {
	        		 is.close();
	        	 }
	         }
	    }
	    catch(Throwable ex) {
	    }	
	     
	    // can't get the template, return an empty one
	    return new char[0];
	}

	private void setDocument(String content) {
		edtPreview.setText(content);
		// Moving the caret to the start keeps the view at the top of the new page.
		edtPreview.setCaretPosition(0);
	}
}
