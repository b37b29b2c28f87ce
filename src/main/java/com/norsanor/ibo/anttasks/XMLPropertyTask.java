package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttasks.xpath.ASTAttributeSelector;
import com.norsanor.ibo.anttasks.xpath.ASTConditionedNavigation;
import com.norsanor.ibo.anttasks.xpath.ASTIndexedNavigation;
import com.norsanor.ibo.anttasks.xpath.ASTPCDataSelector;
import com.norsanor.ibo.anttasks.xpath.ASTSimpleNavigation;
import com.norsanor.ibo.anttasks.xpath.Node;
import com.norsanor.ibo.anttasks.xpath.ParseException;
import com.norsanor.ibo.anttasks.xpath.SimpleXPath;
import com.norsanor.ibo.anttypes.Property;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * A simple XML property task. It leads
 * to fairly readable code in configuration files.
 * 
 *  <pre>
 *   <xml-property file="{filename}">
 *      <property name="{prop name}" value="absolute Xpath expression" >
 *   </xml-property>
 *  </pre>
 * 
 * The XPath expression is a very limited subset of XPath
 * to keep configuration straight. No root selectors, no wildcards, no
 * functions. <b>Select absolute path expressions only</b>. 
 * 
 * You can select sub-nodes, sub-nodes with a partial path, sub-nodes
 * with an index and finally together with &#64; selectors also sub-nodes
 * on an attribute predicate. You can finally &#64; select an explicit
 * attribute or use the <code>#PCDATA</code> selector for textual content.
 * 
 * Sub-node selectors are separated with <code>/</code>.
 * 
 * All (partial) element names (incl. attributes) must start with a letter or an underscore.
 * Numerics '-', '.' and any non-ASCII Unicode letters are allowed too.
 * 
 * 
 * <h4>Example</h4>
 * <pre>
 *  /project/body@servlet
 * </pre>
 * 
 * It means: go down from root node to the <code>body</code> element with an
 * <code>id</code> attribute equal to <code>servlet</code>.
 */
public class XMLPropertyTask extends Task
{
	/**
	 * Properties are kept in the order added, and each one is resolved on its own against the same
	 * parsed document.
	 */
	private List propertyList = new ArrayList();
	
	/**
	 * @uml.property  name="file"
	 */
	private File file = null;
	
	/**
	 * Adds a property to the table of properties to extract 
	 */
	public void addProperty(Property p) 
	{
		propertyList.add(p);
	}
	
	/**
	 * Indicate the XML source file
	 * @param configFile
	 */
	public void setFile(File configFile)
	{
		this.file = configFile;
	}
	
	/**
	 * Processes the configuration file given and sets properties
	 */
	public void execute() throws BuildException
	{
		// A null file and a missing file both fail the build with the same message.
		if (file != null && file.exists())
		{
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        factory.setNamespaceAware(false);
		        factory.setValidating(false);
		        // If DTD loading cannot be switched off, only a warning is logged and parsing goes
		        // ahead with the parser's default behaviour.
		        try {
		            factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
		        } catch (Exception e) {
		        	log("Unable to set XML parser feature", e, Project.MSG_WARN);
		        }
		        // keep external entities out of the parsed document
		        try {
		            // Both entity features share one try, so if the first is rejected the second
		            // is not attempted.
		            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch (Exception e) {
		        	log("Unable to set XML parser feature", e, Project.MSG_WARN);
		        }

		    Document document;
		    
		    try {
		        DocumentBuilder parser = factory.newDocumentBuilder();
		        // Any parser configuration or parse error becomes a BuildException that names the
		        // file.
		        document = parser.parse(file);
		    } catch (Exception e) {
		        throw new BuildException("Unable to process configuration file " + file, e, getLocation());
		    }
		    
		    // One parser instance is created with empty input and re-initialised for each
		    // expression in the loop.
		    SimpleXPath xPathParser = new SimpleXPath(new StringReader(""));
		    
		    Iterator propertiesI = propertyList.iterator();
		    while (propertiesI.hasNext())
			{
				Property p = (Property) propertiesI.next();
				
				String name = p.getName();
				String xpath = p.getValue();
				
				/*
				 * parse the xpath expression and trigger properties
				 * in the project.
				 */
				
				try
				{
					xPathParser.ReInit(new StringReader(xpath));
					Node xpathExpr = xPathParser.Path();
				    String newValue = evaluate(document, xpathExpr, xpath);
				    
				    log ("Setting property '" + name + "' to '" + newValue + "' (" + xpath + ")", Project.MSG_VERBOSE);
				    
				    // A null result, from a missing attribute or missing text, leaves the
				    // property unset; setNewProperty never overrides a property that already
				    // exists.
				    if (newValue != null)
				    	getProject().setNewProperty(name, newValue);
					
				} catch (ParseException e) {
					// A malformed expression is logged as an error and the remaining properties
					// are still processed; other exceptions propagate.
					log("Unable to process property " + name, e, Project.MSG_ERR);
				}
			}
		}
		else
			throw new BuildException("XML file not present", getLocation());
	}

	
	
	/**
	 * Evaluates an XML AST (a subset of XPath) and results the new value
	 * 
	 * @param document The XML document in a DOM tree
	 * @param ast The generated AST
	 * @param def  The default value if the AST leads to a dead end
	 * @return New value or default if expression evaluates nil
	 */
	private String evaluate(Document document, Node ast, String def)
	{
		org.w3c.dom.Node currentNode = document;
		
		log("Begin evaluation of " + def + " with root element " + currentNode, Project.MSG_DEBUG);
		
		int max = ast.jjtGetNumChildren();
		/*
		 * Go down till we hit the final destination
		 */
		
		for (int i=0; i<max; i++)
		{
			// The null check runs before every step, so the selectors below always get a node; a
			// dead-end navigation returns the expression text itself, not null.
			if (currentNode == null)
				return def;  //< path leads to dead end
			
			// Each step node of the AST holds its navigation or selector as its first child.
			Node node = ast.jjtGetChild(i).jjtGetChild(0);
			
			if (node instanceof ASTSimpleNavigation)
			{
				ASTSimpleNavigation nav = (ASTSimpleNavigation) node;

				String path = nav.getPath();
				
				log("  path navigation: " + path, Project.MSG_DEBUG);
				org.w3c.dom.Node nextNode = matchPath(currentNode, path);
				currentNode = nextNode;
			}
			else if (node instanceof ASTIndexedNavigation)
			{
				ASTIndexedNavigation nav = (ASTIndexedNavigation) node;
				String path = nav.getPath();			
				
				log("  path navigation: " + path, Project.MSG_DEBUG);
				org.w3c.dom.Node nextNode = matchPath(currentNode, path, nav.getIndex());
				currentNode = nextNode;
			}
			else if (node instanceof ASTConditionedNavigation)
			{
				ASTConditionedNavigation nav = (ASTConditionedNavigation) node;
				String path = nav.getPath();
				
				log("  path navigation: " + path, Project.MSG_DEBUG);
				org.w3c.dom.Node nextNode = matchPath(currentNode, path, nav.getAttributeName(), nav.getCondition());
				currentNode = nextNode;
			}
			else if (node instanceof ASTPCDataSelector)
			{
				// A selector ends the evaluation at once, even if more steps follow it.
				String retValue = extractPCData(currentNode);
				
				log("  returning " + retValue, Project.MSG_DEBUG);
				return retValue;
			}
			else if (node instanceof ASTAttributeSelector)
			{
				ASTAttributeSelector selector = (ASTAttributeSelector) node;
				
				String retValue = extractAttributeValue(currentNode, selector.getAttributeName());
				
				log("  returning " + retValue, Project.MSG_DEBUG);
				return retValue;
			}
			else
			{
				// Any other node type means the tree holds a step that this evaluator does not
				// handle.
				throw new BuildException("Inconsistent syntax tree of XPath expression " + def, getLocation());
			}
		}
		
		/*
		 * We only get here if there's no node left, but no value was indicated
		 */
		
		return def;
	}

	
	
	/**
	 * Attribute names are compared exactly; the result is null when the node has no attributes, as
	 * for the document node, or when none matches.
	 */
	private static String extractAttributeValue(org.w3c.dom.Node currentNode, String attributeName)
	{
		NamedNodeMap attributes = currentNode.getAttributes();
		if (attributes == null)
			return null;
		
		for (int i=0; i < attributes.getLength(); i++)
		{
			org.w3c.dom.Node node = attributes.item(i);
			if (attributeName.equals(node.getNodeName()))
				return node.getNodeValue();
		}
		return null;
	}

	
	
	/**
	 * Returns the value of the first text or CDATA section child; text of white space only (the
	 * layout around a CDATA section), element and other child nodes are passed over, so an element
	 * without textual content yields null.
	 */
	private static String extractPCData(org.w3c.dom.Node currentNode)
	{
		NodeList list = currentNode.getChildNodes();
		if (list == null)
			return null;
		
		for (int i=0; i<list.getLength(); i++)
		{
			org.w3c.dom.Node node = list.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE ||
					(node.getNodeType() == org.w3c.dom.Node.TEXT_NODE && node.getNodeValue().trim().length() > 0))
			{
				return node.getNodeValue();
			}			
		}
		
		return null;
	}


	
	/**
	 * Returns the first element child whose name equals path exactly, compared as the parser
	 * reports it with namespaces off.
	 */
	private static org.w3c.dom.Node matchPath(org.w3c.dom.Node currentNode, String path)
	{
		NodeList list = currentNode.getChildNodes();
		if (list == null)
			return null;
		
		for (int i=0; i<list.getLength(); i++)
		{
			org.w3c.dom.Node node = list.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE &&
					path.equals(node.getNodeName()))
			{
				return node;
			}
		}
		
		return null;
	}

	
	
	/**
	 * index counts only same-named element children, starting at 0: with three matching children,
	 * index 1 picks the second and index 3 returns null.
	 */
	private static org.w3c.dom.Node matchPath(org.w3c.dom.Node currentNode, String path, int index)
	{
		NodeList list = currentNode.getChildNodes();
		int counter = 0;
		
		if (list == null)
			return null;
		
		for (int i=0; i<list.getLength(); i++)
		{
			org.w3c.dom.Node node = list.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE &&
					path.equals(node.getNodeName()))
			{
				if (counter++ == index)
					return node;
			}
		}
		
		return null;
	}

	
	
	/**
	 * Returns the first same-named element child that carries the attribute with exactly this
	 * value; same-named children without that match are skipped.
	 */
	private static org.w3c.dom.Node matchPath(org.w3c.dom.Node currentNode, String path, String attributeName, String attributeValue)
	{
		NodeList list = currentNode.getChildNodes();
		if (list == null)
			return null;
		
		for (int i=0; i<list.getLength(); i++)
		{
			org.w3c.dom.Node node = list.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE &&
					path.equals(node.getNodeName()))
			{
				NamedNodeMap attributes = node.getAttributes();
				for (int j=0; j<attributes.getLength(); j++)
				{
					org.w3c.dom.Node node2 = attributes.item(j);
					if (attributeName.equals(node2.getNodeName()) && attributeValue.equals(node2.getNodeValue()))
						return node;
				}
			}
		}
		
		return null;
	}
	
}
