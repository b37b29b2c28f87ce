/*
 * Looks up, creates and appends entries in a ClassFile's constant pool and method table. Lookups
 * scan cf.getCpInfoArray() in order. For each candidate they follow its stored indices through
 * cf.getCpInfoAt down to Utf8 strings and compare those strings. The get-style helpers fall back
 * to building new entries when nothing matches, while the add-style helpers always append. The
 * ClassFile is the only state they share. Entries go in bottom-up: Utf8 first, then NameAndType
 * and Class, and the ref entry last, because each new entry stores the index of entries that must
 * already be in the pool.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_InterfaceMethodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_Long_Info;
import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_String_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Exceptions_Attribute;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class ClassFileUtilities {
    private final static boolean DEBUG = false;

    /**
     * Returns the method's existing Exceptions attribute, or a new one whose name index is the
     * Utf8 entry "Exceptions" from cf. A newly created attribute is only returned; this method
     * does not set it on methodInfo.
     */
    public static Exceptions_Attribute getOrCreateExceptionsAttributeForMethod(Method_Info methodInfo, ClassFile cf) {
        Exceptions_Attribute retValue = methodInfo.getExceptionsAttribute();

        if (retValue == null) {
            retValue = new Exceptions_Attribute();
            retValue.setNameIndex(cf.getUtf8Info("Exceptions"));
        }

        return retValue;
    }


    /** returns a method_info-object for the specified constructor-signature 
     * @param cf ClassFile
     * @param params array of the parameter-classes
     * @return Method_Info for the constructor or null if no suitable constructor was found
     */
    public static Method_Info findConstructor(ClassFile cf, Class[] params) {
        Method_Info retValue = null;
        // A constructor matches only when its name is "<init>" and its stored descriptor string
        // equals this generated descriptor exactly, character for character.
        String paramCode = MethodDescriptor.toMethodDescriptor(params, null);
        Method_Info[] info = cf.getMethodInfoArray();

        for (int i = 0; i < info.length; i++) {
            CONSTANT_Utf8_Info methodNameInfo = info[i].getNameIndex();
            CONSTANT_Utf8_Info methodParamInfo = info[i].getDescriptorIndex();

            if (methodNameInfo.getUtf8String().equals("<init>")
                && methodParamInfo.getUtf8String().equals(paramCode)) {
                retValue = info[i];

                // The first matching entry in method-table order is returned; when nothing
                // matches, the result stays null.
                break;
            }
        }
 
        return retValue;
    }

     /**
      * Collects every method named "<init>" in method-table order, so overloaded constructors all
      * appear. When the class has no constructor entries, the result is an empty array, not null.
      */
     public static Method_Info[] getConstructors(ClassFile cf) {
        List cList = new ArrayList();
        Method_Info[] info = cf.getMethodInfoArray();

        for (int i = 0; i < info.length; i++) {
            CONSTANT_Utf8_Info methodNameInfo = info[i].getNameIndex();

            if (methodNameInfo.getUtf8String().equals("<init>")) {
                cList.add(info[i]);
            }
        }

        Method_Info[] cArray = new Method_Info[cList.size()];

        // Passing a pre-sized Method_Info array makes toArray fill and return that array, so the
        // cast to Method_Info[] succeeds.
        return (Method_Info[])cList.toArray(cArray);
    }


    /** returns the CONSTANT_Class_Info for the referenced class or interface
     */

    public static CONSTANT_Class_Info getClassInfo(ClassFile cf, Class clazz) {
        // Delegates with Class.getName(), so a nested class arrives as "Outer$Inner" and an array
        // class as "[Ljava.lang.String;". After dot replacement, the array name becomes
        // "[Ljava/lang/String;".
        return getClassInfo(cf, clazz.getName());        
    }


    /** returns the CONSTANT_Class_Info for the referenced class or interface
     */

    public static CONSTANT_Class_Info getClassInfo(ClassFile cf, String className) {
        CONSTANT_Class_Info retValue = null;

        // Constant pool class names use slashes, so "java.lang.String" is compared and stored as
        // "java/lang/String".
        String realClassName = className.replace('.', '/');

        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_Class_Info) {
                CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info)info[i];
                CONSTANT_Utf8_Info classNameInfo = 
                        (CONSTANT_Utf8_Info)cf.getCpInfoAt(classInfo.getNameIndex());

                // The first Class entry whose resolved name matches is returned at once, so a
                // later duplicate entry is never reached.
                if (classNameInfo.getUtf8String().equals(realClassName)) {
                    retValue = (CONSTANT_Class_Info)info[i]; 
                    
                    return retValue;
                }
            }
        }

        // No existing Class entry matched, so one is built. Its name Utf8 entry is obtained first
        // because the new Class entry stores that entry's pool index.
        CONSTANT_Utf8_Info classNameInfo = cf.getUtf8Info(realClassName);

        CONSTANT_Class_Info classInfo = new CONSTANT_Class_Info();
         
        classInfo.setNameIndex(cf.getCpInfoIndex(classNameInfo));
        
        cf.addCpInfo(classInfo);

        return classInfo;
    }

    /**
     * Scans only Methodref entries. An entry matches when its class name, method name and
     * descriptor all equal the arguments, and the result is null when none does. The class name is
     * converted to slash form before comparing; method name and descriptor are compared exactly as
     * given.
     */
    public static CONSTANT_Methodref_Info findMethodInfo(ClassFile cf, String className, 
                                                    String methodName, String typeDescriptor) throws NoSuchMethodException {

        className = className.replace('.', '/');
        CONSTANT_Methodref_Info retValue = null;
        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_Methodref_Info) {
                CONSTANT_Methodref_Info methodInfo = (CONSTANT_Methodref_Info)info[i];
                CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info)cf.getCpInfoAt(methodInfo.getClassIndex());
                CONSTANT_NameAndType_Info nameInfo = (CONSTANT_NameAndType_Info)cf.getCpInfoAt(methodInfo.getNameAndTypeIndex());

                CONSTANT_Utf8_Info classNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(classInfo.getNameIndex());
                CONSTANT_Utf8_Info methodNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getNameIndex());
                CONSTANT_Utf8_Info methodDescriptorInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getDescriptorIndex());

                if (  (classNameInfo.getUtf8String().equals(className))
                    &&(methodNameInfo.getUtf8String().equals(methodName))
                    &&(methodDescriptorInfo.getUtf8String().equals(typeDescriptor))) {
                    retValue = methodInfo;

                    break;
                }
            }
        }
     
        return retValue;
    }

    public static CONSTANT_Methodref_Info getMethodInfo(ClassFile cf, String className, 
                                                    String methodName, String typeDescriptor)
        throws NoSuchMethodException {

        // The name is already in slash form when findMethodInfo converts it again. The second
        // replace therefore changes nothing.
        className = className.replace('.', '/');
        CONSTANT_Methodref_Info retValue = findMethodInfo(cf, className, methodName, typeDescriptor);
     
        // Builds the chain bottom-up. The name and descriptor Utf8 entries come first, then the
        // Class entry, then a NameAndType pointing at the two Utf8 entries, and last the Methodref
        // pointing at the Class and NameAndType.
        if (retValue == null) {
            // not present yet, so create the method reference
            CONSTANT_Utf8_Info methodNameInfo = cf.getUtf8Info(methodName);
            CONSTANT_Utf8_Info methodDescriptorInfo = cf.getUtf8Info(typeDescriptor);

            CONSTANT_Class_Info classInfo = getClassInfo(cf, className);

            CONSTANT_NameAndType_Info nameInfo = new CONSTANT_NameAndType_Info();

            nameInfo.setDescriptorIndex(cf.getCpInfoIndex(methodDescriptorInfo));
            nameInfo.setNameIndex(cf.getCpInfoIndex(methodNameInfo));
            // The NameAndType entry is added before the Methodref is built so that getCpInfoIndex
            // can find it and supply its index.
            cf.addCpInfo(nameInfo);

            CONSTANT_Methodref_Info methodInfo = new CONSTANT_Methodref_Info();

            methodInfo.setClassIndex(cf.getCpInfoIndex(classInfo));
            methodInfo.setNameAndTypeIndex(cf.getCpInfoIndex(nameInfo));
            cf.addCpInfo(methodInfo);
            
            retValue = methodInfo;
        }
        
        return retValue;
    }
 
    /**
     * Works like findMethodInfo but over InterfaceMethodref entries. It also creates the reference
     * when it is missing, so a non-null entry is returned whenever the pool can be extended.
     */
    public static CONSTANT_InterfaceMethodref_Info getInterfaceMethodInfo(ClassFile cf, String className, 
                                                    String methodName, String typeDescriptor) 
            throws NoSuchMethodException {
        className = className.replace('.', '/');

        CONSTANT_InterfaceMethodref_Info retValue = null;
        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_InterfaceMethodref_Info) {
                CONSTANT_InterfaceMethodref_Info methodInfo = (CONSTANT_InterfaceMethodref_Info)info[i];
                CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info)cf.getCpInfoAt(methodInfo.getClassIndex());
                CONSTANT_NameAndType_Info nameInfo = (CONSTANT_NameAndType_Info)cf.getCpInfoAt(methodInfo.getNameAndTypeIndex());

                CONSTANT_Utf8_Info classNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(classInfo.getNameIndex());
                CONSTANT_Utf8_Info methodNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getNameIndex());
                CONSTANT_Utf8_Info methodDescriptorInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getDescriptorIndex());

                if (  (classNameInfo.getUtf8String().equals(className))
                    &&(methodNameInfo.getUtf8String().equals(methodName))
                    &&(methodDescriptorInfo.getUtf8String().equals(typeDescriptor))) {
                    retValue = methodInfo;

                    break;
                }
            }
        }
 
        // No match: addReferencedInterfaceMethodCall appends a full set of entries with access
        // flags 0. The recursive call then re-runs the scan over the enlarged pool and returns the
        // new InterfaceMethodref.
        if (retValue == null) {
            addReferencedInterfaceMethodCall(cf, className, 0, methodName, typeDescriptor);
            
            retValue = getInterfaceMethodInfo(cf, className, methodName, typeDescriptor);
        }
        
        return retValue;
    }

    /**
     * Unlike getClassInfo, this never looks for an existing entry, so every call appends another
     * Class entry. The index that addCpInfo returns for the name Utf8 becomes the Class entry's
     * name index.
     */
    public static void addReferencedClass(ClassFile cf, String className) {
        
        String realClassName = className.replace('.', '/');

            CONSTANT_Utf8_Info classNameInfo = cf.getUtf8Info(realClassName);
            CONSTANT_Class_Info classInfo = new CONSTANT_Class_Info();

            classInfo.setNameIndex(cf.addCpInfo(classNameInfo));

            cf.addCpInfo(classInfo);

    }

    /**
     * Appends a new Methodref chain without checking for an existing one. Repeated calls with the
     * same arguments add duplicate entries. className is stored exactly as passed, with no
     * dot-to-slash conversion, so it must already be in slash form.
     */
    public static void addReferencedMethodCall(ClassFile cf, String className, int accessFlags, String name, String signature) {
            CONSTANT_Utf8_Info methodNameInfo = cf.getUtf8Info(name);
            CONSTANT_Utf8_Info methodDescriptionInfo = cf.getUtf8Info(signature);
            Method_Info methodInfo = new Method_Info();

            methodInfo.setAccessFlags(accessFlags);
            methodInfo.setNameIndex(methodNameInfo);
            methodInfo.setDescriptorIndex(methodDescriptionInfo);

            // The indices that addCpInfo returns for the two Utf8 entries are the values the
            // NameAndType entry needs. They must be obtained before that entry is filled in.
            int methodNameIndex = cf.addCpInfo(methodNameInfo);
            int methodDescriptorIndex = cf.addCpInfo(methodDescriptionInfo);


            CONSTANT_Methodref_Info cpMethodRefInfo = new CONSTANT_Methodref_Info();
            CONSTANT_NameAndType_Info cpNameAndTypeInfo = new CONSTANT_NameAndType_Info();
     
            cpNameAndTypeInfo.setNameIndex(methodNameIndex);
            cpNameAndTypeInfo.setDescriptorIndex(methodDescriptorIndex);

            int cpiNameAndType = cf.addCpInfo(cpNameAndTypeInfo);

            CONSTANT_Utf8_Info classNameInfo = cf.getUtf8Info(className);
            CONSTANT_Class_Info classInfo = new CONSTANT_Class_Info();

            // The class name Utf8 entry is added first, and its index becomes the Class entry's
            // name index. The Class entry's own index, returned by addCpInfo, then becomes the
            // Methodref's class index.
            classInfo.setNameIndex(cf.addCpInfo(classNameInfo));

            cpMethodRefInfo.setClassIndex(cf.addCpInfo(classInfo));
            cpMethodRefInfo.setNameAndTypeIndex(cpiNameAndType);
            
            cf.addCpInfo(cpMethodRefInfo);
    }

    /**
     * Same bottom-up sequence as addReferencedMethodCall, ending in an InterfaceMethodref.
     * accessFlags takes no part in this method. getInterfaceMethodInfo relies on this method to
     * add the entries its second scan finds.
     */
    public static void addReferencedInterfaceMethodCall(ClassFile cf, String className, int accessFlags, String name, String signature) {
            CONSTANT_Utf8_Info methodNameInfo = cf.getUtf8Info(name);
            CONSTANT_Utf8_Info methodDescriptionInfo = cf.getUtf8Info(signature);

            int methodNameIndex = cf.addCpInfo(methodNameInfo);
            int methodDescriptorIndex = cf.addCpInfo(methodDescriptionInfo);


            CONSTANT_InterfaceMethodref_Info cpMethodRefInfo = new CONSTANT_InterfaceMethodref_Info();
            CONSTANT_NameAndType_Info cpNameAndTypeInfo = new CONSTANT_NameAndType_Info();
     
            cpNameAndTypeInfo.setNameIndex(methodNameIndex);
            cpNameAndTypeInfo.setDescriptorIndex(methodDescriptorIndex);

            int cpiNameAndType = cf.addCpInfo(cpNameAndTypeInfo);

            CONSTANT_Utf8_Info classNameInfo = cf.getUtf8Info(className);
            CONSTANT_Class_Info classInfo = new CONSTANT_Class_Info();

            classInfo.setNameIndex(cf.addCpInfo(classNameInfo));

            cpMethodRefInfo.setClassIndex(cf.addCpInfo(classInfo));
            cpMethodRefInfo.setNameAndTypeIndex(cpiNameAndType);
            
            cf.addCpInfo(cpMethodRefInfo);
    }

    /**
     * Appends a String entry whose string index points at the Utf8 entry holding the text. It
     * never checks for an existing one; getStringInfo and getStringIndex reuse matches instead.
     */
    public static void addStringConstant(ClassFile cf, String text) {
            CONSTANT_Utf8_Info stringInfo = cf.getUtf8Info(text);
            int stringIndex = cf.addCpInfo(stringInfo);

            CONSTANT_String_Info cpStringInfo = new CONSTANT_String_Info();

            cpStringInfo.setStringIndex(stringIndex);

            cf.addCpInfo(cpStringInfo);
    }

    /**
     * Appends a Long entry holding the value unconditionally. getLongInfo only finds values added
     * this way, because it never creates entries.
     */
    public static void addLongConstant(ClassFile cf, long value) {
            CONSTANT_Long_Info cpLongInfo = new CONSTANT_Long_Info();

            cpLongInfo.setAsLongValue(value);

            cf.addCpInfo(cpLongInfo);
    }


    /**
     * Same bottom-up sequence as addReferencedMethodCall, ending in a Fieldref. fieldType is
     * stored as the descriptor, e.g. "I" for an int field. className is stored as passed, without
     * conversion.
     */
    public static void addReferencedField(ClassFile cf, String className, int accessFlags, String name, String fieldType) {
            CONSTANT_Utf8_Info fieldNameInfo = cf.getUtf8Info(name);
            CONSTANT_Utf8_Info fieldDescriptionInfo = cf.getUtf8Info(fieldType);

            int fieldNameIndex = cf.addCpInfo(fieldNameInfo);
            int fieldDescriptorIndex = cf.addCpInfo(fieldDescriptionInfo);


            CONSTANT_Fieldref_Info cpFieldRefInfo = new CONSTANT_Fieldref_Info();
            CONSTANT_NameAndType_Info cpNameAndTypeInfo = new CONSTANT_NameAndType_Info();
     
            cpNameAndTypeInfo.setNameIndex(fieldNameIndex);
            cpNameAndTypeInfo.setDescriptorIndex(fieldDescriptorIndex);

            int cpiNameAndType = cf.addCpInfo(cpNameAndTypeInfo);

            CONSTANT_Utf8_Info classNameInfo = cf.getUtf8Info(className);
            CONSTANT_Class_Info classInfo = new CONSTANT_Class_Info();

            classInfo.setNameIndex(cf.addCpInfo(classNameInfo));

            cpFieldRefInfo.setClassIndex(cf.addCpInfo(classInfo));
            cpFieldRefInfo.setNameAndTypeIndex(cpiNameAndType);
            
            cf.addCpInfo(cpFieldRefInfo);
    }

    /**
     * Matches Fieldref entries on class name and field name only. The descriptor resolved at 353
     * takes no part in the match, so the first field with that name is returned whatever its type.
     * className is compared as given, so it must be in slash form.
     */
    public static CONSTANT_Fieldref_Info getFieldInfo(ClassFile cf, String className, String fieldName) throws NoSuchElementException {
        CONSTANT_Fieldref_Info retValue = null;
        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_Fieldref_Info) {
                CONSTANT_Fieldref_Info fieldInfo = (CONSTANT_Fieldref_Info)info[i];
                CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info)cf.getCpInfoAt(fieldInfo.getClassIndex());
                CONSTANT_NameAndType_Info nameInfo = (CONSTANT_NameAndType_Info)cf.getCpInfoAt(fieldInfo.getNameAndTypeIndex());

                CONSTANT_Utf8_Info classNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(classInfo.getNameIndex());
                CONSTANT_Utf8_Info fieldNameInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getNameIndex());
                CONSTANT_Utf8_Info fieldDescriptorInfo = (CONSTANT_Utf8_Info)cf.getCpInfoAt(nameInfo.getDescriptorIndex());

                if (  (classNameInfo.getUtf8String().equals(className))
                    &&(fieldNameInfo.getUtf8String().equals(fieldName))) {
                    
                    retValue = fieldInfo;

                    break;
                }
            }
        }
     
        // Unlike the method lookups, a missing field is an error here. The message carries both
        // names, e.g. "class=a/B;field=x".
        if (retValue == null) {
            throw new NoSuchElementException("class="+className+";field="+fieldName);
        }
        
        return retValue;
    }


    /** returns the CONSTANT_String_Info for the specified text/string
     */
    public static CONSTANT_String_Info getStringInfo(ClassFile cf, String text) {
        // Returns the first String entry whose Utf8 text equals text exactly. When none exists, a
        // new String entry is appended that points at the Utf8 entry for text, so the result is
        // never null.
        CONSTANT_String_Info retValue = null;

        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_String_Info) {
                CONSTANT_String_Info stringInfo = (CONSTANT_String_Info)info[i];
                CONSTANT_Utf8_Info stringTextInfo = 
                        (CONSTANT_Utf8_Info)cf.getCpInfoAt(stringInfo.getStringIndex());

                if (stringTextInfo.getUtf8String().equals(text)) {
                    retValue = (CONSTANT_String_Info)info[i]; 
                    
                    break;
                }
            }
        }

        if (retValue == null) {
            CONSTANT_Utf8_Info stringTextInfo = cf.getUtf8Info(text);

            retValue = new CONSTANT_String_Info();
         
            // The Utf8 entry is located first because the String entry stores its pool index
            // rather than the text itself.
            retValue.setStringIndex(cf.getCpInfoIndex(stringTextInfo));
            cf.addCpInfo(retValue);
        }


        return retValue;
    }

    /** returns the constant pool index of the CONSTANT_String_Info for the specified text/string
     */
    public static int getStringIndex(ClassFile cf, String text) {
        // -1 marks "not found". A match replaces it with the loop position i in getCpInfoArray().
        // A newly created entry returns the index given back by addCpInfo.
        int retValue = -1;

        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_String_Info) {
                CONSTANT_String_Info stringInfo = (CONSTANT_String_Info)info[i];
                CONSTANT_Utf8_Info stringTextInfo = 
                        (CONSTANT_Utf8_Info)cf.getCpInfoAt(stringInfo.getStringIndex());

                if (stringTextInfo.getUtf8String().equals(text)) {
                    retValue = i;
                    
                    break;
                }
            }
        }

        // Creation here mirrors getStringInfo, but it returns the index instead of the entry
        // object.
        if (retValue == -1) {
            CONSTANT_Utf8_Info stringTextInfo = cf.getUtf8Info(text);
            CONSTANT_String_Info stringInfo = new CONSTANT_String_Info();

            stringInfo.setStringIndex(cf.getCpInfoIndex(stringTextInfo));
            retValue = cf.addCpInfo(stringInfo);
        }


        return retValue;
    }

    /** returns the CONSTANT_Long_Info for the specified value
     */
    public static Cp_Info getLongInfo(ClassFile cf, long value) {
        // Lookup only, by exact long equality. A value not added earlier, for example through
        // addLongConstant, causes a RuntimeException naming the value rather than a null result.
        Cp_Info retValue = null;

        Cp_Info[] info = cf.getCpInfoArray();

        for (int i = 0; i < info.length; i++) {
            if (info[i] instanceof CONSTANT_Long_Info) {
                CONSTANT_Long_Info longInfo = (CONSTANT_Long_Info)info[i];
                long testValue = longInfo.getAsLongValue();

                if (value == testValue) {
                    retValue = longInfo; 
                    
                    break;
                }
            }
        }

        if (retValue == null) {
            throw new RuntimeException("long constant not found; value="+value);
        }

        return retValue;
    }



}
