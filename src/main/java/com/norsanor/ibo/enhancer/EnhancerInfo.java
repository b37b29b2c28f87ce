/*
 * Holds the state that the enhancer steps share for one class: the parsed ClassFile, the class
 * loader, the metadata provider, the resolved persistent fields and the constant pool field
 * references of the generated jdo fields, which steps store through the setters. For a
 * persistence-capable class the constructor resolves the persistent fields up front: it sorts them
 * by name and numbers them from zero in that order, skipping fields that have no metadata or whose
 * persistence modifier is NONE. The class name, superclass name, loaded Class and class metadata
 * are looked up on first use and then cached. getMethodCallInfo and getClassInfo can add a
 * reference to the constant pool before looking it up, and they keep the result in a map for later
 * calls.
 */
package com.norsanor.ibo.enhancer;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.FieldDescriptor;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaField;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;

public class EnhancerInfo {
  
  private static final boolean DEBUG = false;
    
  // method flags used by getMethodCallInfo
  public static final int BASIC_METHOD = 0; 
  /**
   * FINAL, STATIC, INTERFACE and CONSTRUCTOR are distinct bits that may be ORed together, while
   * BASIC_METHOD (0) sets none of them. For example, STATIC_METHOD|FINAL_METHOD is 3, and when the
   * method is registered this turns into access 0x0001|0x0010|0x0008 = 0x0019.
   */
  public static final int FINAL_METHOD = 1;
  public static final int STATIC_METHOD = 2;
  public static final int INTERFACE_METHOD = 4;
  public static final int CONSTRUCTOR_METHOD = 8;
  
  //
  // info about jdoInstance fields
  //
  
  private CONSTANT_Fieldref_Info _jdoStateManager = null;
  /**
   * Like _jdoStateManager above, each of these holds the constant pool reference to a generated
   * jdo field. Each stays null until some step calls the matching setter, so a getter called
   * before then returns null.
   */
  private CONSTANT_Fieldref_Info _jdoDetachedState = null;
  private CONSTANT_Fieldref_Info _jdoFlags = null; 
  private CONSTANT_Fieldref_Info _jdoInheritedFieldCount = null;
  private CONSTANT_Fieldref_Info _jdoFieldNames = null;
  private CONSTANT_Fieldref_Info _jdoFieldTypes = null;  
  private CONSTANT_Fieldref_Info _jdoFieldFlags = null;  
  private CONSTANT_Fieldref_Info _jdoPersistenceCapableSuperclass = null;
  /**
   * These are filled on first call to getThisClassName and getThisClass and then reused.
   */
  private String thisClassName = null;  
  private Class thisClass = null;  
  
  // cache of the constant pool entries already looked up
  private Map /* Cp_Info */ registeredMethods = new HashMap();
  /**
   * registeredMethods is keyed by class name, method name and descriptor, and registeredClasses by
   * class name alone. Both keys use '/' separators, and both maps live only as long as this
   * instance.
   */
  private Map /* Cp_Info */ registeredClasses = new HashMap();
  
  private boolean persistenceCapable;
  private String superClassName = null;
  
  private ClassLoader cpl;
  private ClassFile classFile;
  private ClassMappingMetadata m_jdoClassNode;
  private PersistentField[] persistentFieldInfo;
  private RuntimeMetadataProvider mappingProvider;
  
  /**
   * ClassEnhancer sets this before any step runs. For a persistence-capable class it is "1.0" or
   * "2.0".
   */
  private String m_bytecodeVersion;
  
  
  public String getBytecodeVersion() {
    return m_bytecodeVersion;
  }

  public void setBytecodeVersion(String version) {
    this.m_bytecodeVersion = version;
  }

  /**
   * A null file is rejected before anything else. For a persistence-capable class, persistent
   * fields are resolved here: this loads the class through loader and needs metadata from mp,
   * otherwise a JDOException is thrown. For a persistence-aware class no fields are resolved, so
   * getPersistentFields returns null.
   */
  public EnhancerInfo(RuntimeMetadataProvider mp, ClassFile file, boolean capable, ClassLoader loader) throws Exception {
    cpl = loader;
    persistenceCapable = capable;
    mappingProvider = mp;
    
    if(file == null) {
      throw new RuntimeException("invalid class file data.");
    }
    classFile = file;
    
    if(capable) {
      initializePersistentFields();
    }

    InstructionUtilities.__clear();
  }
  
  public ClassFile getClassFile() { return classFile; }
  public ClassLoader getCpl() { return cpl; }
  
  
  public void setStateManagerInfo(CONSTANT_Fieldref_Info jdoStateManager) {
    _jdoStateManager = jdoStateManager;
  }
  public CONSTANT_Fieldref_Info getStateManagerInfo() { return _jdoStateManager; }
  
  public void setDetachedStateInfo(CONSTANT_Fieldref_Info jdoDetachedState) {
    this._jdoDetachedState = jdoDetachedState;
  }
  public CONSTANT_Fieldref_Info getDetachedStateInfo() { return _jdoDetachedState; }
  
  public void setFlagsInfo(CONSTANT_Fieldref_Info jdoFlags) {
    _jdoFlags = jdoFlags;
  }
  public CONSTANT_Fieldref_Info getFlagsInfo() { return _jdoFlags; }
  
  
  public void setInheritedFieldCountInfo(CONSTANT_Fieldref_Info jdoInheritedFieldCount) {
    this._jdoInheritedFieldCount = jdoInheritedFieldCount;
  }
  public CONSTANT_Fieldref_Info getInheritedFieldCountInfo() { return _jdoInheritedFieldCount; }
  
  
  public void setFieldFlagsInfo(CONSTANT_Fieldref_Info jdoFieldFlags) {
    this._jdoFieldFlags = jdoFieldFlags;
  }
  public CONSTANT_Fieldref_Info getFieldFlagsInfo() { return _jdoFieldFlags; }
  
  
  public void setPersistenceCapableSuperclassInfo(CONSTANT_Fieldref_Info jdoPersistenceCapableSuperclass) {
    this._jdoPersistenceCapableSuperclass = jdoPersistenceCapableSuperclass;
  }
  /**
   * Unlike the getter below it, this does not return the stored field reference. It loads the
   * superclass named in the metadata through cpl, so a name cpl cannot find makes loadClass throw
   * ClassNotFoundException.
   */
  public Class getPersistenceCapableSuperclass() throws Exception {
    return cpl.loadClass(getJDOClassNodeMetadata().getPersistenceCapableSuperclass());
  }
  public CONSTANT_Fieldref_Info getPersistenceCapableSuperclassInfo() { return _jdoPersistenceCapableSuperclass; }
  
  
  public void setFieldNamesInfo(CONSTANT_Fieldref_Info jdoFieldNames) {
    this._jdoFieldNames = jdoFieldNames;
  }
  public CONSTANT_Fieldref_Info getFieldNamesInfo() { return _jdoFieldNames; }
  
  
  public void setFieldTypesInfo(CONSTANT_Fieldref_Info jdoFieldTypes) {
    this._jdoFieldTypes = jdoFieldTypes;
  }
  public CONSTANT_Fieldref_Info getFieldTypesInfo() { return _jdoFieldTypes; }
  
  
  public CONSTANT_Class_Info getThisClassInfo() {
    // this_class is an index into the constant pool, and the cast assumes that entry is a class
    // entry.
    return (CONSTANT_Class_Info)getClassFile().getCpInfoAt(getClassFile().getThisClass());
  }
  
  public String getThisClassName() {
    // The name is kept in internal form with '/' separators, as stored in the constant pool, for
    // example "a/b/C".
    if(thisClassName == null) {
      CONSTANT_Class_Info thisClassInfo = getThisClassInfo();
      CONSTANT_Utf8_Info className = (CONSTANT_Utf8_Info)getClassFile().getCpInfoAt(thisClassInfo.getNameIndex());
      thisClassName = className.getUtf8String();
    }
    return thisClassName;
  }
  
  public Class getThisClass() throws Exception {
    if(thisClass == null) {
      // ClassLoader.loadClass expects binary names with dots, so "a/b/C" becomes "a.b.C". The
      // loaded Class is cached and also serves as the metadata lookup key.
      thisClass = cpl.loadClass(getThisClassName().replace('/', '.'));
    }
    return thisClass;
  }
  
  private CONSTANT_Class_Info getSuperClassInfo() {
    return (CONSTANT_Class_Info)getClassFile().getCpInfoAt(getClassFile().getSuperClass());
  }
  
  public String getSuperClassName() {
    // Read through super_class and its name entry in the same way as the class's own name, and
    // likewise cached in '/' form.
    if(superClassName == null) {
      CONSTANT_Class_Info superClassInfo = getSuperClassInfo();
      CONSTANT_Utf8_Info className = (CONSTANT_Utf8_Info)getClassFile().getCpInfoAt(superClassInfo.getNameIndex());
      superClassName = className.getUtf8String();
    }
    return superClassName;
  }
  
  /**
   * True when the metadata names no persistence-capable superclass, that is, when this class is
   * the root of its persistent hierarchy.
   */
  public boolean isBaseClass() throws Exception {
    return getJDOClassNodeMetadata().getPersistenceCapableSuperclass() == null;
  }  
  
  /**
   * Also true for a subclass whose metadata declares its own object id class.
   */
  public boolean isBaseClassOrDeclareOID() throws Exception {
    return getJDOClassNodeMetadata().getPersistenceCapableSuperclass() == null || 
           getJDOClassNodeMetadata().getObjectIdClass() != null;
  }  
  
  public Cp_Info getMethodCallInfo(int flags, Class aClass, String methodName, Class[] params, Class retClass, boolean registerMethod) throws Exception {
    String className = null;
    // A null aClass is passed on as null, which the other overload reads as the current class.
    // Otherwise the name becomes internal form, for example java.util.List becomes java/util/List.
    if(aClass != null) className =  aClass.getName().replace('.', '/');
    
    return getMethodCallInfo(flags, className, methodName, params, retClass, registerMethod);
  }
  
  /**
   * Returns the constant pool method reference, adding it first when registerMethod is true.
   * Results are cached per class, method name and descriptor.
   */
  public Cp_Info getMethodCallInfo(int flags, String className, String methodName, Class[] params, Class retClass, boolean registerMethod) throws Exception {
    String realClassName = className;
    // A null className targets the class being enhanced.
    if(className == null) realClassName = getThisClassName();
    
        
    // for construction the methodName is "<init>"
    String realMethodName = methodName;
    // With CONSTRUCTOR_METHOD set, methodName is ignored and may be null.
    if((flags & CONSTRUCTOR_METHOD) != 0) {
      realMethodName = "<init>";
    }

    if(realClassName == null)  throw new RuntimeException("invalid class data");
    if(realMethodName == null) throw new RuntimeException("invalid method data");

    String methodDescriptor = MethodDescriptor.toMethodDescriptor(params, retClass);
    
    // build the new classfile name using '/' as separator (as defined in class file format)
    realClassName = realClassName.replace('.', '/');
    
    // build the key to store the method info in the map
    String key = realClassName + "." + realMethodName + methodDescriptor;
    // The key includes the descriptor, so overloads with the same name are kept apart.
    Cp_Info ret = (Cp_Info)registeredMethods.get(key);
    // A cached hit returns at once, so flags and registerMethod of later calls have no effect for
    // that key.
    if(ret != null) {
      return ret;
    }
    
    
    if(registerMethod) {
      // Uses the JVM access bits: 0x0001 public, 0x0010 final and 0x0008 static. INTERFACE_METHOD
      // and CONSTRUCTOR_METHOD add no access bits; they only choose the call kind or the name.
      int access = 0x0001;
      if((flags & FINAL_METHOD) != 0)     access |= 0x0010;
      if((flags & STATIC_METHOD) != 0)    access |= 0x0008;
    
      if((flags & INTERFACE_METHOD) != 0) {
        ClassFileUtilities.addReferencedInterfaceMethodCall(getClassFile(), realClassName, access, realMethodName, methodDescriptor);
      }
      else {
        ClassFileUtilities.addReferencedMethodCall(getClassFile(), realClassName, access, realMethodName, methodDescriptor);
      }
    }
    
    // The lookup runs whether or not anything was registered. Without registering, the reference
    // has to be in the constant pool already.
    if((flags & INTERFACE_METHOD) != 0) {
      ret = ClassFileUtilities.getInterfaceMethodInfo(getClassFile(), realClassName, realMethodName, methodDescriptor);
    }
    else {
      ret = ClassFileUtilities.getMethodInfo(getClassFile(), realClassName, realMethodName, methodDescriptor);
    }
    
    registeredMethods.put(key, ret);
    
    return ret;
  }
  
  public Cp_Info getClassInfo(Class aClass, boolean register) {
    // For array classes, Class.getName gives "[Ljava.lang.String;", which becomes
    // "[Ljava/lang/String;", the form a constant pool class entry uses for arrays.
    String realClassName = aClass.getName();
    return getClassInfo(realClassName.replace('.', '/'), register);
  }
  
  public Cp_Info getClassInfo(String className, boolean register) {
    String key = className;
    
    // containsKey is checked rather than a null value, so whatever was stored on the first call
    // for a name, even null, is returned from then on.
    if(registeredClasses.containsKey(key)) {
      return (Cp_Info)registeredClasses.get(key);
    }
    
    // The class is added first when asked, and the entry is then looked up in either case.
    if(register) {
      ClassFileUtilities.addReferencedClass(getClassFile(), className);
    }
    
    CONSTANT_Class_Info classInfo = ClassFileUtilities.getClassInfo(getClassFile(), className);
        
    registeredClasses.put(key, classInfo);
    
    return classInfo;
  }
  
  
  /**
   * Not cached. Each call searches this class's field references by name.
   */
  public Cp_Info getFieldInfo(String fieldName) {
    return ClassFileUtilities.getFieldInfo(getClassFile(), getThisClassName(), fieldName);
  }
  
  public boolean isPersistenceCapable() { return persistenceCapable; }
  
  public boolean isDetachable() throws Exception { return getJDOClassNodeMetadata().isDetachable(); }
  
  /**
   * On a miss this asks the provider again. initializePersistentFields makes its own lookup and
   * does not fill m_jdoClassNode. A null answer raises JDOException each time.
   */
  public ClassMappingMetadata getJDOClassNodeMetadata() throws Exception {
    if(m_jdoClassNode == null) {
      // obtain the mapping for the current class
      m_jdoClassNode = getMappingProvider().getClassMappingMetadata(getThisClass());
      if(m_jdoClassNode == null) {
        throw new JDOException("Metadata for class not found: "+getThisClass());
      }
    }
    return m_jdoClassNode;
  }
  
  /**
   * Holds what the steps need about one persistent field. fieldRefInfo is its Fieldref in this
   * class's constant pool, fieldInfo is its declaration, and isDefaultFetchGroup and isPrimaryKey
   * read the field's metadata on every call.
   */
  public static class PersistentField {
    private int accessFlags;
    private String fieldName;
    private Class fieldType;
    private FieldMappingMetadata fieldNodejdo;
    private Cp_Info fieldRefInfo;
    private Field_Info fieldInfo;
    /**
     * This is the field's position among the persistent fields declared in this class, counted
     * from 0; inherited fields are not counted.
     */
    private int fieldNumber;
    private JDOFieldPersistenceModifier pModifier;
    
    public PersistentField(String fieldName, Class fieldType, FieldMappingMetadata fieldNodejdo, int fieldNumber, Cp_Info fieldRefInfo, Field_Info fieldInfo, JDOFieldPersistenceModifier pModifier, int accessFlags) {
      this.fieldName = fieldName;
      this.fieldType = fieldType;
      this.fieldNodejdo = fieldNodejdo;
      this.fieldNumber = fieldNumber;
      this.fieldInfo = fieldInfo;
      this.fieldRefInfo = fieldRefInfo;
      this.pModifier = pModifier;
      this.accessFlags = accessFlags;
    }
    
    public int getAccessFlags() { return accessFlags; }
    
    public JDOFieldPersistenceModifier getPersistenceModifier() { return pModifier; }
    
    public String getFieldName() { return fieldName; }
    
    public Class getFieldType() { return fieldType; }
    
    public int getFieldNumber() { return fieldNumber; }
    
    public Cp_Info getFieldRefInfo() { return fieldRefInfo; }
    
    public Field_Info getFieldInfo() { return fieldInfo; }
    
    public boolean isDefaultFetchGroup() { return fieldNodejdo.isDefaultFetchGroup(); }
    
    public boolean isPrimaryKey() { return fieldNodejdo.isPrimaryKey(); }
  }
  
  /**
   * This is a linear search by exact, case-sensitive name that returns null when no field matches.
   * It is only usable on a persistence-capable instance, where the array was built.
   */
  public PersistentField getPersistentField(String name) {
    PersistentField[] fieldArray = getPersistentFields();
    for(int i=0; i<fieldArray.length; i++) {
      if(name.equals(fieldArray[i].getFieldName())) {
        return fieldArray[i];
      }
    }
  
    return null;
  }
    
  /**
   * Returns the internal array itself, so changes to its elements are seen by every caller. It is
   * null for persistence-aware classes.
   */
  public PersistentField[] getPersistentFields() { 
    return persistentFieldInfo; 
  }
  
  public RuntimeMetadataProvider getMappingProvider() {
    return mappingProvider;
  }
  
  private void initializePersistentFields() throws Exception {
    // obtain the mapping for the current class
    ClassMappingMetadata jdoClassNode = mappingProvider.getClassMappingMetadata(getThisClass());
    if(jdoClassNode == null) {
      throw new JDOException("Metadata for class not found: "+getThisClass());
    }
    
    // retrieve all the persistence fields
    Field_Info[] fields = classFile.getFieldInfoArray();
    List fieldList = new ArrayList(fields.length);
    
    // order the fields according to their name, so field numbers follow name order
    Arrays.sort(fields, new Comparator() {
      public int compare(Object o1, Object o2) {
        Field_Info field1 = (Field_Info)o1;
        Field_Info field2 = (Field_Info)o2;
        
        // Names are compared with String.compareTo, which is case-sensitive by UTF-16 code unit,
        // so "Zeta" sorts before "alpha".
        String fieldName1 = field1.getNameIndex().getUtf8String();
        String fieldName2 = field2.getNameIndex().getUtf8String();
        
        return fieldName1.compareTo(fieldName2);
      }
    });

    // Worked example: declared fields "name", "age" and "id" sort to age, id, name and get numbers
    // 0, 1 and 2. If id has modifier NONE, it is skipped and name becomes 1.
    int fieldNumber = 0;
    for(int i=0; i<fields.length; i++) {
      Field_Info field = fields[i];
      
      // filter the persistence fields
      String fieldName = field.getNameIndex().getUtf8String(); 
      FieldMappingMetadata fieldNodejdo = jdoClassNode.getFieldMappingMetadata(fieldName);
      // A field is skipped when it has no metadata or when its modifier is NONE. A null modifier
      // counts as persistent.
      if(fieldNodejdo == null || (fieldNodejdo.getPersistenceModifier() != null && fieldNodejdo.getPersistenceModifier() == JDOFieldPersistenceModifier.NONE)) {
        continue;
      }
      
      String fieldType = field.getDescriptorIndex().getUtf8String();
      // The descriptor is turned into a Class through cpl. Any type it cannot resolve to a Class
      // stops enhancement with JDOException.
      Class fieldClass = FieldDescriptor.fromFieldDescriptor(fieldType, cpl);
      if(fieldClass == null) {
        throw new JDOException("Field type not supported: "+fieldType);
      }
      
      // Finds the Fieldref for this class's field in the constant pool, or adds one, so the steps
      // can refer to it in generated code.
      CONSTANT_Fieldref_Info fieldInfo = JavaField.getOrCreateFieldInfo(classFile, getThisClassName(), fieldName, fieldClass);
      PersistentField pf = new PersistentField(fieldName, fieldClass, fieldNodejdo, fieldNumber, fieldInfo, fields[i], fieldNodejdo.getPersistenceModifier(), field.getAccessFlags());

      fieldList.add(pf);
      
      // The counter moves only for fields that are kept, so the numbers run 0 to n-1 with no gaps.
      fieldNumber++;
    }
    
    // The array is sized to the kept fields only, and it is empty when none of the fields are
    // persistent.
    persistentFieldInfo = new PersistentField[fieldList.size()];
    fieldList.toArray(persistentFieldInfo);
  }
}
