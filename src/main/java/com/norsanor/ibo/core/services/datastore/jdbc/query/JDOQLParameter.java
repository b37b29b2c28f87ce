package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.mapping.Mapping;

/**
 * A parameters stuff class.
 *
 */
public class JDOQLParameter implements NamedParameter {

  /**
   * The sql type.
   */
  private int sqlType = Integer.MAX_VALUE;

  /**
   * A pre Text placeholder.
   */
  private String preText = "";

  /**
   * A post text.
   */
  private String postText = "";

  /**
   * The parameter name.
   */
  private String m_name;

  /**
   * the internal value.
   */
  private Object m_value;

  /**
   * The path to the attribute (can be null).
   */
  private String path;

  /**
   * The parameter class type that will be mapped to one sql type.
   */
  private Class targetType;

  /**
   * Construct a JDOQLParameter with this parameter name.
   *
   * @param name the name of the parameter.
   */
  public JDOQLParameter(final String name) {
    // A parameter built from its name alone has a null path.
    this(name, null);

  }

  /**
   * Construct a JDOQLParameter with this parameter name.
   *
   * @param name the name of the parameter.
   * @param path the path to the variable attribute.
   */
  public JDOQLParameter(final String name, final String path) {
    m_name = name;
    this.path = path;
  }

  /**
   * Set the name of the parameter as it was declared in the JDO query string.
   *
   * @param name the parameter name.
   */
  public void setName(final String name) {
    m_name = name;
  }

  /**
   * Return the parameter name as it was declared into the JDO query string.
   *
   * @return the parameter name.
   */
  public String getName() {
    return m_name;
  }

  /**
   * Set the actual value of this parameter.
   *
   * @param value the value of this parameter if any.
   */
  public void setInternalValue(final Object value) {
    m_value = value;
  }

  /**
   * Set the preUse text.
   *
   * @param preText the pre value text.
   */
  public void setPreText(final String preText) {
    this.preText = preText;
  }

  /**
   * Get the preUse text.
   *
   * @return the preUse text.
   */
  public String getPreText() {
    return preText;
  }

  /**
   * Set the posUse text.
   *
   * @param postText the post value text.
   */
  public void setPostText(final String postText) {
    this.postText = postText;
  }

  /**
   * Get the posUse text.
   *
   * @return the posUse text.
   */
  public String getPostText() {
    return postText;
  }

  /**
   * Get the parameter value.
   *
   * @return the actual value if is defined.
   */
  public Object getValue() {
    // Pre and post text wrap only String values. For example, pre "%", value "abc" and post "%"
    // give "%abc%". Other types are returned unchanged, so wildcards set on them have no effect.
    if (m_value instanceof String) {
      return new StringBuffer(64).append(preText).append(m_value).append(postText).toString();
    }
    return m_value;
  }

  /**
   * Return the type for an sql statement.
   *
   * @return the sql type.
   */
  public int getType() {
    // Returns Integer.MAX_VALUE until setSQLType is called.
    return sqlType;
  }

  /**
   * Set the sql type of the parameter. This kind of type is the one will be used in the SQL statement.
   *
   * @param sqlType the SQL type.
   */
  public void setSQLType(final int sqlType) {
    this.sqlType = sqlType;
  }

  /**
   * The string representation of the parameter.
   *
   * @return the string representation of this parameter.
   */
  public String toString() {
    // Includes the pre and post text for String values. When no value has been set,
    // the string "null" is returned.
    if (m_value instanceof String) {
      return (String) getValue();
    }
    return String.valueOf(m_value);
  }

  /**
   * Set the path to the attribute.
   *
   * @param path the path to the attribute.
   */
  public void setPath(final String path) {
    this.path = path;
  }

  /**
   * Return the attribute path.
   *
   * @return the path in the mapping to this attribute.
   */
  public String getPath() {
    return path;
  }

  /**
   * Set targetType.
   *
   * @param targetType The targetType to set.
   */
  public void setTargetType(final Class targetType) {
    this.targetType = targetType;
  }

  /**
   * Get targetType.
   *
   * @return Returns the targetType.
   */
  public Class getTargetType() {
    return targetType;
  }
  
  /** A place holder of the mapping attribute*/
  private Mapping mapping;

/**
   * Get mapping.
   *
   * @return Returns the mapping.
   */
  public Mapping getMapping() {
    return mapping;
  }

/**
   * Set mapping.
   *
   * @param value The mapping to set.
   */
  public void setMapping(final Mapping value) {
    this.mapping = value;
  }
}
