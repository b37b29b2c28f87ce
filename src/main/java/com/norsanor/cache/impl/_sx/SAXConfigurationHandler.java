/*
 * Builds a CacheConfiguration from SAX events by sending each element, looked up by its raw name,
 * to one inner ElementHandler in a name-keyed map. The field m_current holds the object that child
 * elements attach to. Before each start its old value is pushed on m_graph, and the element's
 * handler attaches a new config object to it and makes that the new m_current. Each end pops the
 * parent back and then calls the handler's end method. Text between tags is trimmed into
 * m_currentData, which end handlers read and which is cleared after each end handler returns.
 * Elements with nothing to configure install a plain Object so pushes and pops stay paired, and
 * handlers that find the wrong type in m_current reject the element.
 */
package com.norsanor.cache.impl._sx;

import com.norsanor.cache.conf.BaseCacheConfiguration;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.conf.ClassDescriptor;
import com.norsanor.cache.conf.CloneMethod;
import com.norsanor.cache.conf.ConfProperty;
import com.norsanor.cache.conf.LocalCacheConfiguration;
import com.norsanor.cache.conf.ObjectReference;
import com.norsanor.cache.conf.SharedCacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.ClassDescriptorImpl;
import com.norsanor.cache.impl.CloneMethodImpl;
import com.norsanor.cache.impl.ConfPropertyImpl;
import com.norsanor.cache.impl.LocalCacheConfigurationImpl;
import com.norsanor.cache.impl.ObjectReferenceImpl;
import com.norsanor.cache.impl.SharedCacheConfigurationImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXConfigurationHandler extends DefaultHandler {

  
  /**
   * Handles the root element: it makes the root configuration the attach point whatever was
   * current before, so its children attach to m_cfg.
   */
  private class ECacheHandler implements ElementHandler {

    public String getName() {
      return N_CACHE;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      m_current = m_cfg;
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  
  /**
   * Sets the root configuration's logging flag wherever the element appears; an absent or empty
   * enabled attribute leaves the flag unchanged, and any value other than a case-insensitive
   * "true" gives false.
   */
  private class ELoggingHandler implements ElementHandler {

    public String getName() {
      return N_LOGGING;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      String enabled = attr.getValue(N_ENABLED);
      if (enabled != null && enabled.length() > 0) {
        m_cfg.setLogging(Boolean.valueOf(enabled));
      } // end if

      // Placeholder with no configurable type: the end pop still restores the parent, and child
      // handlers that check the type reject anything nested here.
      m_current = new Object();
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Takes a class name from the element's text and sets it as the implementation class of the
   * enclosing local or shared cache configuration.
   */
  private class ECacheImplClassHandler implements ElementHandler {

    public String getName() {
      return N_CACHE_IMPL_CLASS;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      // The class name is only complete at the end tag, so start just installs a placeholder to
      // keep the stack paired.
      m_current = new Object();
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {
      Class cacheImplClass = null;
      try 
      {
        // When this runs, the outer endElement has already popped, so m_current is the parent and
        // m_currentData holds the trimmed text, e.g. <cache-impl-class> a.B </cache-impl-class>
        // gives "a.B"; an empty element fails here too and ends up as the SAXException below.
        cacheImplClass = Class.forName(m_currentData);
      }
      catch (Exception e)
      {
        throw new SAXException("Class not found for tag <"+rawName+"> class-name="+m_currentData, e);
      }
      
      // Local is tested first; any parent other than the two cache configurations means the
      // element is misplaced.
      if (m_current instanceof LocalCacheConfiguration) {
        ((LocalCacheConfiguration)m_current).setImplClass(cacheImplClass);
      } else if (m_current instanceof SharedCacheConfiguration) {
        ((SharedCacheConfiguration)m_current).setImplClass(cacheImplClass);
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

  }
  
  /**
   * Creates a local cache configuration, attaches it to the root and makes it current so
   * cache-impl-class and config-property children bind to it; enabled is applied only when
   * non-empty.
   */
  private class ELocalCacheHandler implements ElementHandler {

    public String getName() {
      return N_LOCAL_CACHE;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      LocalCacheConfiguration loc = new LocalCacheConfigurationImpl();
      
      String enabled = attr.getValue(N_ENABLED);
      if (enabled != null && enabled.length() > 0) {
        loc.setEnabled(Boolean.valueOf(enabled));
      } // end if
      
      // The attach must happen before m_current moves, since afterwards the parent is reachable
      // only through the stack.
      if (m_current instanceof CacheConfiguration) {
        ((CacheConfiguration)m_current).setLocalCacheConfiguration(loc);
        m_current = loc;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Same steps as the local cache handler, but the result goes into the root's shared-cache slot,
   * which also accepts inherit-class-descriptors.
   */
  private class ESharedCacheHandler implements ElementHandler {

    public String getName() {
      return N_SHARED_CACHE;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      SharedCacheConfiguration loc = new SharedCacheConfigurationImpl();
      
      String enabled = attr.getValue(N_ENABLED);
      if (enabled != null && enabled.length() > 0) {
        loc.setEnabled(Boolean.valueOf(enabled));
      } // end if
      
      if (m_current instanceof CacheConfiguration) {
        ((CacheConfiguration)m_current).setSharedCacheConfiguration(loc);
        m_current = loc;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Replaces the enclosing configuration's default descriptor with a new one that has no class and
   * starts from the old default's read and write references, so read or write children override
   * only what they name.
   */
  private class EDefaultClassDescriptorHandler implements ElementHandler {

    public String getName() {
      return N_DEFAULT_CLASS_DESCRIPTOR;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      if (m_current instanceof BaseCacheConfiguration) {
        // Dereferenced without a check, so the enclosing configuration must already hold a default
        // descriptor.
        ClassDescriptor defaultCd = ((BaseCacheConfiguration)m_current).getDefaultClassDescriptor();
        ClassDescriptor cd = new ClassDescriptorImpl(null, defaultCd.getReadReference(), 
                                                    defaultCd.getWriteReference());
        ((BaseCacheConfiguration)m_current).setDefaultClassDescriptor(cd);
        m_current = cd;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }

  /**
   * Adds a descriptor for the class in the name attribute, or a null class when the attribute is
   * absent or empty. Its references start as those of the default current at this point, so a
   * default-class-descriptor placed later does not affect descriptors already read.
   */
  private class EClassDescriptorHandler implements ElementHandler {

    public String getName() {
      return N_CLASS_DESCRIPTOR;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      Class cName = null;
      String name = attr.getValue(N_NAME);
      if (name != null && name.length() > 0) {
        try 
        {
          // Class.forName loads and initialises the class; any failure becomes a SAXException with
          // the cause attached.
          cName = Class.forName(name);
        }
        catch (Exception e)
        {
          throw new SAXException("Class not found for tag <"+rawName+"> class-name="+name, e);
        }
      } // end if
      
      if (m_current instanceof BaseCacheConfiguration) {
        ClassDescriptor defaultCd = ((BaseCacheConfiguration)m_current).getDefaultClassDescriptor();
        ClassDescriptor cd = new ClassDescriptorImpl(cName, defaultCd.getReadReference(), 
                                                    defaultCd.getWriteReference());
        ((BaseCacheConfiguration)m_current).addClassDescriptor(cd);
        m_current = cd;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Builds the read reference for the enclosing descriptor, replacing the one taken from the
   * default, and makes it current so config-property children attach to it.
   */
  private class EReadReferenceHandler implements ElementHandler {

    public String getName() {
      return N_READ;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      String refType = attr.getValue(N_REFERENCE);
      if (refType == null || refType.length() == 0) {
        // A missing or empty reference attribute means hard.
        refType = "hard";
      } // end if
      
      ObjectReference oRef = new ObjectReferenceImpl();
      try 
      {
        // Any failure while translating or setting the type becomes a SAXException that carries
        // only the type text, not the cause.
        oRef.setReferenceType(oRef.translateType(refType));
      }
      catch (Exception e)
      {
        throw new SAXException("Unknown reference type: type="+refType);
      }
      if (m_current instanceof ClassDescriptor) {
        ((ClassDescriptor)m_current).setReadReference(oRef);
        m_current = oRef;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
      
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Mirror of the read handler for the write reference, with the same default and errors.
   */
  private class EWriteReferenceHandler implements ElementHandler {

    public String getName() {
      return N_WRITE;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      String refType = attr.getValue(N_REFERENCE);
      if (refType == null || refType.length() == 0) {
        refType = "hard";
      } // end if
      
      ObjectReference oRef = new ObjectReferenceImpl();
      try 
      {
        oRef.setReferenceType(oRef.translateType(refType));
      }
      catch (Exception e)
      {
        throw new SAXException("Unknown reference type: type="+refType);
      }
      if (m_current instanceof ClassDescriptor) {
        ((ClassDescriptor)m_current).setWriteReference(oRef);
        m_current = oRef;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  /**
   * Attaches a new clone method to the enclosing descriptor and makes it current, so java-clone
   * and factory children can configure it.
   */
  private class ECloneMethodHandler implements ElementHandler {

    public String getName() {
      return N_CLONE_METHOD;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      CloneMethod cm = new CloneMethodImpl();
      if (m_current instanceof ClassDescriptor) {
        ((ClassDescriptor)m_current).setCloneMethod(cm);
        m_current = cm;
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }
  
  
  /**
   * Marks the enclosing clone method as using Java cloning; the placeholder after it means
   * clone-method settings cannot be nested inside.
   */
  private class EJavaCloneHandler implements ElementHandler {

    public String getName() {
      return N_JAVA_CLONE;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      if (m_current instanceof CloneMethod) {
        ((CloneMethod)m_current).setJavaClone(true);
        m_current = new Object();
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }

  /**
   * Sets the enclosing clone method's factory class and method from the name and method
   * attributes.
   */
  private class EFactoryHandler implements ElementHandler {
    public String getName() {
      return N_FACTORY;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      String factoryName = attr.getValue(N_NAME);
      String method = attr.getValue(N_METHOD);
      
      Class factoryClass = null;
      try 
      {
        // The class is resolved before the position check, so a bad or missing name fails even for
        // a misplaced element; a missing method attribute is stored as null.
        factoryClass = Class.forName(factoryName);
      }
      catch (Exception e)
      {
        throw new SAXException("Class not found for tag <"+rawName+"> class-name="+factoryName, e);
      }
      
      if (m_current instanceof CloneMethod) {
        ((CloneMethod)m_current).setFactoryMethod(method);
        ((CloneMethod)m_current).setFactoryClass(factoryClass);
        m_current = new Object();
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if

    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }

  
  /**
   * Adds a name/value property to the enclosing reference, local cache or shared cache
   * configuration; either attribute may be absent and is then passed as null.
   */
  private class EConfigPropertyHandler implements ElementHandler {

    public String getName() {
      return N_CONFIG_PROPERTY;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {

      String name = attr.getValue(N_NAME);
      String value = attr.getValue(N_VALUE);
      
      ConfProperty cp = new ConfPropertyImpl(name, value);
      
      if (m_current instanceof ObjectReference) {
        ((ObjectReference)m_current).addProperty(cp);
      } else if (m_current instanceof LocalCacheConfiguration) {
        ((LocalCacheConfiguration)m_current).addProperty(cp);
      } else if (m_current instanceof SharedCacheConfiguration) {
        ((SharedCacheConfiguration)m_current).addProperty(cp);
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
      
      // The property becomes current only after it is attached, so a child of config-property
      // finds a ConfProperty and is rejected by handlers that check the type.
      m_current = cp;
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {

    }

  }

  private class EInheritClassDescriptorHandler implements ElementHandler {
    public String getName() {
      return N_INHERIT_CLASS_DESCRIPTERS;
    }

    public void startElement(String rawName, Attributes attr) throws SAXException {
      m_current = new Object();
    }

    public void endElement(String rawName, Object rawObject, String currentData) throws SAXException {
      // Boolean.valueOf gives true only for text equal to "true" ignoring case; null, empty or
      // other text gives false.
      boolean icd = Boolean.valueOf(currentData).booleanValue();
      // m_current is already the popped parent here, so this succeeds only directly inside
      // shared-cache.
      if (m_current instanceof SharedCacheConfiguration) {
        ((SharedCacheConfiguration)m_current).setInheritClassDescriptors(icd);
      } else {
        throw getWrongElementOrderException(m_current, rawName);
      } // end if
    }
  }

  
  public SAXConfigurationHandler() {
    init();
  }
  
  /**
   * Starts a new, empty root configuration; the handler map is built on the first call only and
   * kept. m_current, m_graph and m_currentData are left untouched.
   */
  public void init() {
    m_cfg = new CacheConfigurationImpl();
    
    synchronized (this) 
    {
      if (m_handlers == null) 
      {
        m_handlers = new HashMap();
        
        // Keys are matched against raw element names with no namespace handling, so they must
        // equal the tags exactly as written.
        m_handlers.put(N_CACHE, new ECacheHandler());
        m_handlers.put(N_LOGGING, new ELoggingHandler());
        m_handlers.put(N_LOCAL_CACHE, new ELocalCacheHandler());
        m_handlers.put(N_CACHE_IMPL_CLASS, new ECacheImplClassHandler());
        m_handlers.put(N_DEFAULT_CLASS_DESCRIPTOR, new EDefaultClassDescriptorHandler());
        m_handlers.put(N_READ, new EReadReferenceHandler());
        m_handlers.put(N_CONFIG_PROPERTY, new EConfigPropertyHandler());
        m_handlers.put(N_WRITE, new EWriteReferenceHandler());
        m_handlers.put(N_CLONE_METHOD, new ECloneMethodHandler());
        m_handlers.put(N_FACTORY, new EFactoryHandler());
        m_handlers.put(N_JAVA_CLONE, new EJavaCloneHandler());
        m_handlers.put(N_CLASS_DESCRIPTOR, new EClassDescriptorHandler());
        m_handlers.put(N_SHARED_CACHE, new ESharedCacheHandler());
        m_handlers.put(N_INHERIT_CLASS_DESCRIPTERS, new EInheritClassDescriptorHandler());
      } // end if
    } // end of synchronized
  }

  /**
   * Saves the attach point before the handler replaces it. For <cache><local-cache>, cache pushes
   * nothing because m_current is still null and sets m_cfg; local-cache then pushes m_cfg and sets
   * the new local configuration.
   */
  public void startElement(String ns, String localName, String rawName, Attributes attr) throws SAXException {
    if (m_current != null) {
      m_graph.push(m_current);
    } // end if
    
    ElementHandler h = (ElementHandler)m_handlers.get(rawName);
    if (h != null) {
      h.startElement(rawName, attr);
    } else {
      // An unknown name aborts the parse, so every element in the file needs a handler.
      throw getElementNameUnknownException(rawName);
    } // end if
  }

  public void endElement(String ns, String localName, String rawName) throws SAXException {
    // The child's object is captured before the pop, so handlers get it as rawObject while
    // m_current already points back to the parent.
    Object uc = m_current; // it can be null

    // Closing the root finds the stack empty, so m_current keeps the root configuration.
    if (m_graph.size() > 0) {
      m_current = m_graph.pop();
    } // end if

    ElementHandler h = (ElementHandler)m_handlers.get(rawName);
    if (h != null) {
      h.endElement(rawName, uc, m_currentData);
      // Text goes to the next end tag: in <a>x<b>y</b></a>, b receives "xy" and a receives null.
      m_currentData = null;
    } else {
      throw getElementNameUnknownException(rawName);
    } // end if
  }
  
  /**
   * Collects element text; the third argument is used as a character count by the String
   * constructor, and each chunk is trimmed on its own before it is appended.
   */
  public void characters(char[] ch, int start, int end)
    throws SAXException
  {
    String data = (new String(ch, start, end)).trim();
    
      // The first chunk after a clear replaces null and later chunks are appended, e.g. "a." then
      // "B" gives "a.B".
      if (m_currentData != null) {
        m_currentData = m_currentData + data;
      } // end if
      else {
        m_currentData = data;
      } // end if
  }
  
  /**
   * Returns the root created by init and filled during parsing.
   */
  public CacheConfiguration getConfiguration() {
    return m_cfg;
  }
  
  /**
   * The object that child elements attach to; handlers test its type to reject misplaced elements.
   */
  private Object m_current;
  /**
   * Trimmed text gathered since the last end tag, or null.
   */
  private String m_currentData;
  /**
   * Attach points of the enclosing elements, one per open element below the root.
   */
  private Stack m_graph = new Stack();
  private CacheConfiguration m_cfg;
  private Map m_handlers;
 
  /**
   * Builds the error but does not throw it; a context that is not a handler appears in its string
   * form, and null appears as "null".
   */
  private SAXException getWrongElementOrderException(Object current, String name) throws SAXException {
    if (current instanceof ElementHandler) {
      String nodeName = ((ElementHandler)current).getName();
      return new SAXException("Element "+nodeName+" has no child with name "+name);
    } else {
      return new SAXException("Element "+current+" has no child with name "+name);
    }
  }
  
  private SAXException getElementNameUnknownException(String name) throws SAXException {
    return new SAXException("Unknown or unexpected element: name="+name);
  }

  // XML Tag Names

  private static final String N_CACHE = "cache";
  private static final String N_LOGGING = "logging";
  /**
   * Attribute names share this list with element names; N_ENABLED, N_REFERENCE, N_NAME, N_VALUE
   * and N_METHOD are only read through Attributes.getValue and have no handlers.
   */
  private static final String N_ENABLED = "enabled";
  private static final String N_LOCAL_CACHE = "local-cache";
  private static final String N_CACHE_IMPL_CLASS = "cache-impl-class";
  private static final String N_DEFAULT_CLASS_DESCRIPTOR = "default-class-descriptor";
  private static final String N_CLASS_DESCRIPTOR = "class-descriptor";
  private static final String N_READ = "read";
  private static final String N_REFERENCE = "reference";
  private static final String N_WRITE = "write";
  private static final String N_NAME = "name";
  private static final String N_VALUE = "value";
  private static final String N_CONFIG_PROPERTY = "config-property";
  private static final String N_CLONE_METHOD = "clone-method";
  private static final String N_FACTORY = "factory";
  private static final String N_METHOD = "method";
  private static final String N_JAVA_CLONE = "java-clone";
  private static final String N_SHARED_CACHE = "shared-cache";
  private static final String N_INHERIT_CLASS_DESCRIPTERS = "inherit-class-descriptors";
}
