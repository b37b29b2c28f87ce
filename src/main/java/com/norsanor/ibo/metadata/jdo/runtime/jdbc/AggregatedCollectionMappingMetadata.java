package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.CollectionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.MapMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Mapping for a field holding a collection, map or array of aggregated values: the concrete result
 * type to instantiate, the element type, the configured fields and an order-by.
 */
public class AggregatedCollectionMappingMetadata implements MappingMetadata {

  public static final boolean DEBUG = true;

  public static final String MAPPING_NAME = "aggregated-collection";

  public static final String EXT_RESULT_TYPE = "result-type";

  public static final String EXT_ELEMENT_TYPE = "element-type";

  public static final String EXT_FIELD = "field";

  public static final String EXT_ORDER_BY = "order-by";

  // persistent settings : result type is the type of the field
  // element type is the type of the value ... if collection or map involved
  private Class      resultType;

  private Class      elementType;

  private String     orderBy;

  // computed
  private List       fields;

  //------------------------------------
  // construction
  //------------------------------------
  public AggregatedCollectionMappingMetadata(
     JDBCFieldMappingMetadata _fieldMapping
  ) throws MetadataException {
    // field type is the expected one, either the field itself
    // or the collection/map it contains
    // --> we will take it as result type, except when of interface type
    //     --> HashSet, ArrayList or HashMap is the default
    // the type is loaded through the provider of the field mapping
    FieldTypeMetadata fieldType = _fieldMapping.getTypeMetadata();
    String resultTypeName = fieldType.getTypeName();
    {
      // The type name is expanded against the owning class mapping and then loaded through the
      // field mapping's provider.
      Class simpleResultType = _fieldMapping.getProvider().loadClass(
                                   RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(), resultTypeName));
      if (simpleResultType.isInterface()) {
        if (_fieldMapping.isCollection()) {
          // Interface types cannot be instantiated. A Set interface becomes HashSet, any other
          // collection interface becomes ArrayList, and a map interface becomes HashMap. Any other
          // interface leaves resultType null here and falls back to the interface itself below.
          if (DevUtils.implementsInterface(simpleResultType, Set.class)) {
            resultType = HashSet.class;
          } else {
            // TODO check for Vector, linked list ? ... if really needed ... ?
            resultType = ArrayList.class;
          }
        } else if (_fieldMapping.isMap()) {
          resultType = HashMap.class;
        }
      }
      // An array field overrides the choice above: the result type becomes the array class of the
      // loaded type, e.g. String gives String[]. The zero-length instance is only used to get that
      // class.
      if (_fieldMapping.getArrayMetadata() != null) {
        resultType = Array.newInstance(simpleResultType, 0)
            .getClass();
      }
      // Only a type not replaced above is used exactly as loaded.
      if (this.resultType == null) this.resultType = simpleResultType;
    }
    // elementType is always null at this point in this constructor, so the element type is always
    // detected.
    if (this.elementType == null) this.elementType = detectElementType(_fieldMapping);

    fields = new ArrayList();
    // Without a mapping extension no fields are configured and order-by is the empty string. The
    // other constructor uses whatever the extension holds instead.
    orderBy = "";
  }

  public AggregatedCollectionMappingMetadata(
      JDBCFieldMappingMetadata _fieldMapping,
      JDOExtension _mappingExt
  ) throws MetadataException {
    // result type is either
    // -- read from the result type parameter
    // -- read from the field type
    // element type is
    // -- read from the element type parameter
    // -- or detected reading the expected value of the field(s)

    // THE BACKUP TYPE is the expected one, either the field itself
    // or the collection/map it contains
    // --> we will take it as result type, except when of interface type
    //     --> HashSet, ArrayList or HashMap is the default
    // the type is loaded through the provider of the field mapping
    FieldTypeMetadata fieldType = _fieldMapping.getTypeMetadata();
    // A result-type extension takes precedence over the declared field type. The same interface
    // defaults and array rule then apply to it.
    String resultTypeName = _mappingExt.getExtensionValue("ssibo",
        EXT_RESULT_TYPE);
    if (resultTypeName == null) {
      resultTypeName = fieldType.getTypeName();
    }
    {
      Class simpleResultType = _fieldMapping.getProvider().loadClass(
                                   RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(), resultTypeName));
      if (simpleResultType.isInterface()) {
        if (_fieldMapping.isCollection()) {
          if (DevUtils.implementsInterface(simpleResultType, Set.class)) {
            resultType = HashSet.class;
          } else {
            // TODO check for Vector, linked list ? ... if really needed ... ?
            resultType = ArrayList.class;
          }
        } else if (_fieldMapping.isMap()) {
          resultType = HashMap.class;
        }
      }
      if (_fieldMapping.getArrayMetadata() != null) {
        resultType = Array.newInstance(simpleResultType, 0)
            .getClass();
      }
      // if the found result type is not as expected -> throw an exception ?!
      if (resultType == null) resultType = simpleResultType;
    }

    String elementTypeName = _mappingExt.getExtensionValue("ssibo",
        EXT_ELEMENT_TYPE);
    // A configured element type wins; detection below runs only without one.
    if (elementTypeName != null) {
      elementType = _fieldMapping.getProvider()
          .loadClass(
              RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(),
                  elementTypeName));
    }
    // if no element type was given ... try to detect it from the reference
    if (elementType == null) elementType = detectElementType(_fieldMapping);

    fields = new ArrayList();
    JDOExtension refExts[] = _mappingExt.getExtensionList("ssibo",
        EXT_FIELD);
    // Every field extension is added in order, with no check for duplicates.
    for (int i = 0; i < refExts.length; i++) {
      FieldMetadata field = new FieldMetadata(_fieldMapping, refExts[i]);
      fields.add(field);
    }
    orderBy = _mappingExt.getExtensionValue("ssibo", EXT_ORDER_BY);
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
  public Class getResultType() {
    return resultType;
  }

  public Class getElementType() {
    return elementType;
  }

  public String getOrderBy() {
    return orderBy;
  }

  //------------------------------------
  // protected
  //------------------------------------
  protected boolean isSupported(JDBCFieldMappingMetadata _fieldMapping) {
    // Only these four type categories are accepted; any other category returns false.
    int typeCategory = _fieldMapping.getTypeCategory();
    // TODO check for more types
    if ((typeCategory != TypeCategories.PC_CLASS_ARRAY)
        && (typeCategory != TypeCategories.NON_PC_CLASS_ARRAY)
        && (typeCategory != TypeCategories.COLLECTION)
        && (typeCategory != TypeCategories.MAP)) {
      return false;
    }
    return true;
  }

  //------------------------------------
  // protected
  //------------------------------------
  protected Class detectElementType(JDBCFieldMappingMetadata _fieldMapping) throws MetadataException {
    // Checked in this order: collection element type, then map value type (keys are not used),
    // then the type name of an array field.
    if (_fieldMapping.isCollection()) {
      CollectionMetadata cmd = _fieldMapping.getCollectionMetadata();
      // TODO interface / normal mapping ?
      return cmd.getElementType();
    }
    if (_fieldMapping.isMap()) {
      MapMetadata mmd = _fieldMapping.getMapMetadata();
      // TODO interface / normal mapping ?
      return mmd.getValueType();
    }
    if (_fieldMapping.isArray()) {
      // TODO interface / normal mapping ?
      FieldTypeMetadata fieldType = _fieldMapping.getTypeMetadata();
      String typeName = fieldType.getTypeName();
      if (typeName != null) {
        return _fieldMapping.getProvider()
            .loadClass(
                RuntimeUtils.expandClassName( _fieldMapping.getClassMappingMetadata(),
                    typeName));
      }
    }
    // Object is returned when the field is none of these, or when an array field has no type name.
    return Object.class;
  }

  /**
   * Returns a copy without NOT_PERSISTENT fields. The stored list is never changed, and the result
   * is an empty array when no fields remain.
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
}
