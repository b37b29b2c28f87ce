/*
 * Exposes the id string that ExceptionHelper's static methods parse.
 */
package com.norsanor.exception;

public interface IBOExceptionExtension {

    public String getId();
    
}
