package com.norsanor.ibo.security;

import java.io.Serializable;
import java.util.Properties;

/**
 * Interface for data security implementation.
 * Methods to encode and decode data must be implemented for
 * the functionality of this interface.
 * 
 */
public interface SecurityProvider extends Serializable {
    
    /**
     * Encodes the given String.
     * @param s String to encode.
     * @return Encoded string.
     */
    public String encode(String s);
    
    /**
     * Decodes the given String.
     * @param s String to decode.
     * @return Decoded string.
     */
    public String decode(String s);
    
    /**
     * Initializes the implementation of this interface. 
     * @param props Properies to be used for the initialization.
     */
    public void init(Properties props);
}
