package com.norsanor.dev;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A set of utils to access object properties and fields. 
 * The supported field access methods are: getters and setters, public fields
 * and user-defined getters and setters specified by FieldAccessDescriptor class.
 */
public final class FieldAccessUtils {
    public static final String SETTER_PREFIX = "set";
    public static final String GETTER_PREFIX = "get";
    public static final String BOOLEAN_GETTER_PREFIX = "is";

    /**
     * Returns the property name with its first letter upper-cased. For example url will be
     * returned as Url, userName will be returned as UserName and so on.
     */
    public static String capitalize(String propertyName) {
        // Null and empty names are returned unchanged. Only the first character changes, e.g.
        // "url" becomes "Url".
        if ((propertyName == null) || (propertyName.length() < 1))
            return propertyName;
        else
            return new StringBuffer().append(propertyName.substring(0, 1).toUpperCase()).append(propertyName.substring(1, propertyName.length())).toString();
    }

    /**
     * Returns the default property getter method name based on property name and property type.
     */
    public static String getDefaultGetterMethodName(String propertyName, Class type) {
        // Only the primitive boolean gets the "is" prefix; a java.lang.Boolean property still uses
        // "get".
        if (type == boolean.class)
            return new StringBuffer().append(BOOLEAN_GETTER_PREFIX).append(capitalize(propertyName)).toString();
        else
            return new StringBuffer().append(GETTER_PREFIX).append(capitalize(propertyName)).toString();
    }

    /**
     * Returns the default property setter method name based on property name.
     */
    public static String getDefaultSetterMethodName(String propertyName) {
        return new StringBuffer().append(SETTER_PREFIX).append(capitalize(propertyName)).toString();
    }

    /**
     * Returns the default setter method based og the containing class, the property name and
     * the property type.
     * @param clazz
     * @param propertyName
     * @param type
     * @return the setter method
     * @throws NoSuchMethodException
     */
    public static Method getDefaultSetterMethod(Class clazz, String propertyName, Class type) throws NoSuchMethodException {
        // The parameter type must match exactly, and only public methods, including inherited
        // ones, are found.
        String methodName = getDefaultSetterMethodName(propertyName);
        return clazz.getMethod(methodName, new Class[]{type});
    }

    public static Method getDefaultGetterMethod(Class clazz, String propertyName, Class type) throws NoSuchMethodException {
        String methodName = getDefaultGetterMethodName(propertyName, type);
        Method method = clazz.getMethod(methodName, null);
        // The return type must equal the property type exactly; a getter that returns a subclass
        // or a wrapper is rejected.
        if (method.getReturnType() != type)
            throw new NoSuchMethodException(methodName);
        return method;
    }

    /**
     * Reads the field or property value based on FieldAccessDescriptor.
     * @param obj
     * @param fd
     * @return the field value
     * @throws FieldAccessException
     */
    public static Object getFieldValue(Object obj, FieldAccessDescriptor fd) throws FieldAccessException {
        // Every failure, including a null obj, a missing member or an exception thrown by the
        // getter, is wrapped in FieldAccessException.
        try {
            switch (fd.getAccessMethod()) {
                case FieldAccessDescriptor.ACCESS_PROPERTY:
                    Method propMethod = getDefaultGetterMethod(obj.getClass(), fd.getFieldName(), fd.getType());
                    return propMethod.invoke(obj, null);

                case FieldAccessDescriptor.ACCESS_PUBLIC_FIELD:
                    // Only public fields, including inherited ones, are visible to getField.
                    Field field = obj.getClass().getField(fd.getFieldName());
                    return field.get(obj);

                case FieldAccessDescriptor.ACCESS_USER_DEFINED:
                    Method userMethod = obj.getClass().getMethod(fd.getGetterName(), null);
                    if (userMethod.getReturnType() == fd.getType())
                        return userMethod.invoke(obj, null);
                    else
                        throw new NoSuchMethodException(fd.getGetterName());

                default:
                    // An unknown access method reads as null rather than failing.
                    return null;
            }
        } catch (Exception ex) {
            throw new FieldAccessException("Cannot get the field value.", ex);
        }
    }

    /**
     * Sets the field or property value based on FieldAccessDescriptor.
     * @param obj
     * @param value
     * @param fd
     * @throws FieldAccessException
     */
    public static void setFieldValue(Object obj, Object value, FieldAccessDescriptor fd) throws FieldAccessException {
        // Failures are wrapped in FieldAccessException. An unknown access method leaves the object
        // untouched without any error.
        try {
            switch (fd.getAccessMethod()) {
                case FieldAccessDescriptor.ACCESS_PROPERTY:
                    // For primitive types the value must be the matching wrapper, which invoke
                    // unboxes. A null value for a primitive parameter fails.
                    Method propMethod = getDefaultSetterMethod(obj.getClass(), fd.getFieldName(), fd.getType());
                    propMethod.invoke(obj, new Object[]{value});
                    break;

                case FieldAccessDescriptor.ACCESS_PUBLIC_FIELD:
                    Field field = obj.getClass().getField(fd.getFieldName());
                    field.set(obj, value);
                    break;

                case FieldAccessDescriptor.ACCESS_USER_DEFINED:
                    // The user-defined setter must take exactly fd.getType(), unlike the getter,
                    // which is matched by name and then by return type.
                    Method userMethod = obj.getClass().getMethod(fd.getSetterName(), new Class[]{fd.getType()});
                    userMethod.invoke(obj, new Object[]{value});
                    break;
            }
        } catch (Exception ex) {
            throw new FieldAccessException("Cannot set the field value.", ex);
        }
    }

    public static Class getClassForPrimitive(String typeName) throws IllegalArgumentException {
        return TypeNames.getPrimitiveWrapper(typeName);
    }

    public static Class getClassForPrimitive(Class type) throws IllegalArgumentException {
        return TypeNames.getPrimitiveWrapper(type);
    }

    /**
     * Loads a class by its name.
     */
    public static Class getClassForName(String name) throws ClassNotFoundException {
        return TypeNames.classForName(name);
    }

    public static boolean isPrimitive(String typeName) {
        return TypeNames.isPrimitive(typeName);
    }

    /**
     * Return true if this is a number type.
     */
    public static boolean isNumber(Class type) {
        return TypeNames.isNumber(type);
    }

    /**
     * Only static access is allowed. No instantiation is possible.
     */
    private FieldAccessUtils() {
    }
}
