/*
 * Wraps reflective lookup and calls of public methods: every invoke overload funnels into the
 * five-argument form, and the variants taking a default value return it on any failure.
 */
package com.norsanor.dev;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Methods doing non-error returning invoke.
 */
public final class InvokeUtils 
{
    public static boolean hasMethod(Class targetClass, String methodName, Class[] argTypes)
    {
        try
        {
            // getMethod sees public methods only, including inherited ones, and matches parameter
            // types exactly, so anything else reports false.
            targetClass.getMethod(methodName, argTypes);
            return true;
        }
        catch (NoSuchMethodException ex)
        {
            return false;
        }
    }
    
    public static Object invoke(Class targetClass, String methodName, Class[] argTypes, Object[] argValues) 
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    { 
        // With a null target only a static method can be called; an instance method makes
        // Method.invoke throw NullPointerException.
        return invoke(targetClass, null, methodName, argTypes, argValues); 
    }

    public static Object invoke(Class targetClass, String methodName, Class[] argTypes, Object[] argValues, Object defaultReturnValue) 
    { 
        return invoke(targetClass, null, methodName, argTypes, argValues, defaultReturnValue); 
    }
    
    public static Object invoke(Object target, String methodName, Class[] argTypes, Object[] argValues) 
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    { 
        // Lookup uses the runtime class of target; a null target throws NullPointerException here
        // before any call.
        return invoke(target.getClass(), target, methodName, argTypes, argValues); 
    }
    
    public static Object invoke(Object target, String methodName, Class[] argTypes, Object[] argValues, Object defaultReturnValue) 
    { 
        return invoke(target.getClass(), target, methodName, argTypes, argValues, defaultReturnValue); 
    }
    
    public static Object invoke(Class targetClass, Object target, String methodName, Class[] argTypes, Object[] argValues) 
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        Method method = targetClass.getMethod(methodName, argTypes);
        return method.invoke(target, argValues);
    }
    
    public static Object invoke(Class targetClass, Object target, String methodName, Class[] argTypes, 
                                Object[] argValues, Object defaultReturnValue)
    {
        try {
            return invoke(targetClass, target, methodName, argTypes, argValues);
        } catch (Throwable ex) {
            // Any Throwable, including an exception thrown inside the called method, yields the
            // default, so a result equal to the default cannot tell a failed call from a real
            // return value.
            return defaultReturnValue;
        }
    }
    
    private InvokeUtils()
    {
    }
}
