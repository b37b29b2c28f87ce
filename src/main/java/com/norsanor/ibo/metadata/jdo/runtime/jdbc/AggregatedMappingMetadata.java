/*
 * Describes an aggregated field mapping, where the attributes of an element class are stored as
 * columns of the owning field's table. The constructor resolves the element class, derives one
 * persistent FieldMetadata per eligible attribute of that class, then lets configured field
 * extensions replace matching defaults. getFieldMetadata later hands out those entries minus any
 * marked not persistent. The field mapping is stored first because the default-field builder reads
 * it from the instance field.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AggregatedMappingMetadata implements MappingMetadata {

  public static final String MAPPING_NAME = "aggregated";

  public static final String EXT_ELEMENT_TYPE = "element-type";

  public static final String EXT_FIELD        = "field";

  // the field mapping
  private JDBCFieldMappingMetadata fieldMapping;

  // found by configuration or by the field
  private Class                    elementType;

  // computed ?
  private List                     fields;

  //------------------------------------
  // construction
  //------------------------------------
  public AggregatedMappingMetadata(
      JDBCFieldMappingMetadata _fieldMapping,
      JDOExtension _mappingExt
  ) throws MetadataException {

    // Must be set before createDefaultFields runs, because that method names and builds its
    // entries from this field rather than from its parameter.
    this.fieldMapping = _fieldMapping;

    FieldTypeMetadata fieldType = _fieldMapping.getTypeMetadata();
    String elementTypeName = _mappingExt.getExtensionValue("ssibo",
        EXT_ELEMENT_TYPE);
    // An explicit element-type extension wins; otherwise the declared type of the field itself is
    // loaded, so a field of type Address aggregates the attributes of Address.
    if (elementTypeName != null) {
      elementType = _fieldMapping.getProvider()
          .loadClass(
              RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(),
                  elementTypeName));
    } else {
      elementTypeName = fieldType.getTypeName();
      elementType = _fieldMapping.getProvider()
          .loadClass(
              RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(),
                  elementTypeName));
    }

    fields = new ArrayList();

    // create the default fields
    createDefaultFields(_fieldMapping, elementType);

    // set / check the configured ones
    JDOExtension refExts[] = _mappingExt.getExtensionList("ssibo",
        EXT_FIELD);
    // Configured fields only override defaults: a configured entry replaces the default it equals
    // and keeps its position, while an entry matching no default is not added at all.
    for (int i = 0; i < refExts.length; i++) {
      FieldMetadata field = new FieldMetadata(_fieldMapping, refExts[i]);
      if (fields.contains(field)) {
        fields.set(fields.indexOf(field), field);
      }
    }
  }

  //------------------------------------
  // interface : MappingMetadata
  //------------------------------------
  public String getMappingName() {
    return MAPPING_NAME;
  }

  //------------------------------------
  // public
  //------------------------------------
  public Class getElementType() {
    return elementType;
  }

  /**
   * Works on a copy so the filtering leaves the stored list intact; the result keeps list order,
   * which puts superclass attributes before subclass ones.
   */
  public FieldMetadata[] getFieldMetadata() {
    List temp = new ArrayList(fields);
    // exclude all non-persistent fields :
    for (Iterator iter = temp.iterator(); iter.hasNext();) {
      FieldMetadata fmd = (FieldMetadata) iter.next();
      if (fmd.getPersistenceModifier() == FieldPersistenceModifier.NOT_PERSISTENT) {
        iter.remove();
      }
    }
    return (FieldMetadata[]) temp.toArray(new FieldMetadata[temp.size()]);
  }

  //------------------------------------
  // private
  //------------------------------------
  private Field[] getFields(
     Class _clazz,
     boolean _isRecursive
  ) throws ClassNotFoundException {

    List list = new ArrayList();

    // Superclass fields are collected first, so inherited attributes come before the ones declared
    // in the class itself.
    Class superclass = _clazz.getSuperclass();
    if (superclass != null) {
      list.addAll(Arrays.asList(getFields(superclass, true)));
    }
    list.addAll(Arrays.asList(_clazz.getDeclaredFields()));

    // on the top level call:
    // remove transient
    // remove static
    // remove jdo stuff (prefix jdo)
    // remove fields with prefix class
    List toRemove = new ArrayList();
    // Filtering happens only on the outermost call, but by then the list already holds the
    // inherited fields, so the rules apply to the whole hierarchy. A field hit by several rules
    // lands in toRemove more than once, and removeAll drops it either way.
    if (! _isRecursive) {
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        Field f = (Field) iter.next();
        if (Modifier.isTransient(f.getModifiers())) toRemove.add(f);
        if (Modifier.isStatic(f.getModifiers())) toRemove.add(f);
        // Prefix checks are on the raw name, so attributes such as jdoState or classCode are
        // dropped as well.
        if (f.getName().startsWith("jdo")) toRemove.add(f);
        if (f.getName().startsWith("class")) toRemove.add(f);
      }
    }
    list.removeAll(toRemove);

    return (Field[]) list.toArray(new Field[list.size()]);
  }

  private void createDefaultFields(
      JDBCFieldMappingMetadata _fieldMapping,
      Class _elementType
  ) throws MetadataException {
    // nothing to create without a field mapping and an element type
    if (_fieldMapping == null) {
      return;
    }
    if (_elementType == null) {
      return;
    }

    Field refFields[];
    try {

      refFields = getFields(_elementType, false);
    } catch (ClassNotFoundException e) {
      refFields = _elementType.getDeclaredFields();
    }

    if (refFields == null) {
      return;
    }

    // determine the naming strategy :
    // this class is only supported in jdbc ibo's ... so we can expect that the classMapping
    // is a jdbc classMapping ... to get its naming rule
    ClassMappingMetadata md = _fieldMapping.getClassMappingMetadata();
    NamingRule _namingRule = null;
    // Placeholder table name kept when the owning class mapping is not a JDBC one; only JDBC class
    // mappings supply a naming rule and a real table name.
    String dbTableName = "DEFAULT"; // TODO

    if (md != null) {
      if (md instanceof JDBCClassMappingMetadata) {
        JDBCClassMappingMetadata jdbcMd = ((JDBCClassMappingMetadata) md);
        _namingRule = jdbcMd.getNamingRule();
        dbTableName = jdbcMd.getDBTableName();
      } else {
        if (D.debugIBO_METADATA) {
          if (md == null) {
            D.debug("IBO.METADATA", "wrong assumption. mapping is of unknown type ");
          } else {
            D.debug("IBO.METADATA", "wrong assumption. mapping is of type " + md.getClass());
          }
        }
      }
    }

    for (int i = 0; i < refFields.length; i++) {

      // db field name is built from the mapped field name and the element's field name
      Field field = refFields[i];
      // Example: mapped field home with element attribute street gives home_street, which the
      // naming rule turns into the column name, or which is used as it stands when there is no
      // rule.
      String tmpFieldName = fieldMapping.getFieldName() + "_" + field.getName();
      String fieldName = field.getName();
      String dbFieldName = null;

      if (_namingRule != null) {
        dbFieldName = _namingRule.createDBFieldName(tmpFieldName); // field is part of same table
      } else {
        dbFieldName = tmpFieldName;
      }

      if (D.debugIBO_METADATA) {
        D.debug("IBO.METADATA", "AggregatedMapping: add virtual field (" + fieldName + " / "
                                + dbTableName + " / " + dbFieldName + ")");
      }

      // Each default entry starts persistent, keeps the element attribute's plain name as its
      // field name and points at the owning table.
      fields.add(new FieldMetadata(fieldMapping, fieldName, dbTableName, dbFieldName,
          FieldPersistenceModifier.PERSISTENT));
    }
  }

}
