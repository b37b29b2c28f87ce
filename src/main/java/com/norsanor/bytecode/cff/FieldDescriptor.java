package com.norsanor.bytecode.cff;

import java.lang.reflect.Array;

/**
 * Converts between classes and their field descriptor strings.
 */
public class FieldDescriptor {

    /**
     * Builds the descriptor recursively. For example, int[][] gives "[[I" and String gives
     * "Ljava/lang/String;".
     */
    public static String toFieldDescriptor(Class c) {
        String retValue = null;
        
        if (c.isArray()) {
            retValue = ARRAY_TYPE;
            retValue = retValue + toFieldDescriptor(c.getComponentType());
        } else if (c.isPrimitive()) {
            if (c == Byte.TYPE) {
                retValue = BASE_TYPE_BYTE;
            } else if (c == Character.TYPE) {
                retValue = BASE_TYPE_CHARACTER;
            } else if (c == Double.TYPE) {
                retValue = BASE_TYPE_DOUBLE;
            } else if (c == Float.TYPE) {
                retValue = BASE_TYPE_FLOAT;
            } else if (c == Integer.TYPE) {
                retValue = BASE_TYPE_INTEGER;
            } else if (c == Long.TYPE) {
                retValue = BASE_TYPE_LONG;
            } else if (c == Short.TYPE) {
                retValue = BASE_TYPE_SHORT;
            } else if (c == Boolean.TYPE) {
                retValue = BASE_TYPE_BOOLEAN;
            } else if (c == Void.TYPE) {
                retValue = BASE_TYPE_VOID;
            }
        } else {
            // Binary name with dots turned into slashes. A nested class keeps its '$' separator.
            retValue = OBJECT_TYPE_PREFIX + c.getName().replace('.', '/') + OBJECT_TYPE_POSTFIX;
        }
        
        return retValue;
    }
    
    public static Class fromFieldDescriptor(String description) throws ClassNotFoundException {
        return fromFieldDescriptor(description, null);
    }
    
    /**
     * Returns null for a null or unrecognised descriptor. Primitive codes must match the whole
     * string, so "II" gives null.
     */
    public static Class fromFieldDescriptor(String description, ClassLoader cl) throws ClassNotFoundException {
        if (description == null) {
            return null;
        }
        
        if (description.startsWith(ARRAY_TYPE)) {
            Class refType = fromFieldDescriptor(description.substring(1), cl);
            if (refType == null) {
                return null;
            }
            
            // A one-element array is created only to obtain its class. A "[V" descriptor makes
            // Array.newInstance throw IllegalArgumentException.
            Object instance = Array.newInstance(refType, 1);
            return instance.getClass();
        } else if (description.startsWith(OBJECT_TYPE_PREFIX)) {
            // Drops the leading 'L' and the final character, which is expected to be ';'. For
            // example, "Ljava/lang/String;" becomes "java.lang.String".
            String className = description.substring(1, description.length() - 1);
            className = className.replace('/', '.');
            
            Class c;
            
            if (cl != null) {
                c = cl.loadClass(className);
            } else {
                // Without a loader, Class.forName uses the loader of FieldDescriptor and also
                // initialises the class.
                c = Class.forName(className);
            }
            
            return c;
        } else if (description.equals(BASE_TYPE_BYTE)) {
            return Byte.TYPE;
        } else if (description.equals(BASE_TYPE_CHARACTER)) {
            return Character.TYPE;
        } else if (description.equals(BASE_TYPE_DOUBLE)) {
            return Double.TYPE;
        } else if (description.equals(BASE_TYPE_FLOAT)) {
            return Float.TYPE;
        } else if (description.equals(BASE_TYPE_INTEGER)) {
            return Integer.TYPE;
        } else if (description.equals(BASE_TYPE_LONG)) {
            return Long.TYPE;
        } else if (description.equals(BASE_TYPE_SHORT)) {
            return Short.TYPE;
        } else if (description.equals(BASE_TYPE_BOOLEAN)) {
            return Boolean.TYPE;
        } else if (description.equals(BASE_TYPE_VOID)) {
            return Void.TYPE;
        }
        
        return null;
    }
    
    private final static boolean DEBUG = false;
    
    private final static String BASE_TYPE_BYTE = "B";
    private final static String BASE_TYPE_CHARACTER = "C";
    private final static String BASE_TYPE_DOUBLE = "D";
    private final static String BASE_TYPE_FLOAT = "F";
    private final static String BASE_TYPE_INTEGER = "I";
    private final static String BASE_TYPE_LONG = "J";
    private final static String BASE_TYPE_SHORT = "S";
    private final static String BASE_TYPE_BOOLEAN = "Z";
    private final static String BASE_TYPE_VOID = "V";
    private final static String OBJECT_TYPE_PREFIX = "L";
    private final static String OBJECT_TYPE_POSTFIX = ";";
    private final static String ARRAY_TYPE = "[";
}
