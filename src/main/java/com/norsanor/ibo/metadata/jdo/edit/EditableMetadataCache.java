package com.norsanor.ibo.metadata.jdo.edit;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the knowledge of known persistence capable and non persistence capable classes
 * to filter persistence capable classes from non persistence capable.
 *
 */
public class EditableMetadataCache {

    /** 
     * Flag to indicate whether or not the cache is enabled.
     */
    private boolean enabled = true;


    /** 
     * Map of known persistence capable or non persistence capable classes.
     * True values indicate known managed classes, false values indicate known non managed
     */
    private Map pcCache = new HashMap();


    /** 
     * Enables or disables the cache. If the cache is disabled, the cache doesn't hold any
     * values at all.
     *
     * @param enabled
     *                the new state
     */
    public void setEnabled(boolean enabled) {
        // Re-enabling keeps the map as it is. After a disable it is already empty.
        if (enabled) {
            this.enabled = true;
        } else {
            // Entries are dropped before the flag is reset, so a disabled cache never holds stale
            // entries.
            clear();
            this.enabled = false;
        }
    }


    /** 
     * Returns whether or not the cache is enabled.
     *
     * @return the state
     */
    public boolean isEnabled() {
        return enabled;
    }


    /** 
     * Puts a fully qualified class name as known persistence capable class to the
     * cache.
     *
     * @param fullClassName
     */
    public void putKnownPersistenceCapable(String fullClassName) {
        // Puts are ignored while disabled, so both lookups then answer false for every name.
        if (enabled) {
            pcCache.put(fullClassName, Boolean.TRUE);
        }
    }


    /** 
     * Returns whether or not a fully qualified class name is known to be a
     * persistence capable class.
     *
     * @param fullClassName
     * @return
     */
    public boolean isKnownPersistenceCapable(String fullClassName) {
        // An unknown name answers false here and in isKnownNonPersistenceCapable. A later put
        // replaces an earlier one, so a name is never known as both kinds.
        Boolean isPC = (Boolean) pcCache.get(fullClassName);
        return isPC != null && isPC.booleanValue();
    }


    /** 
     * Puts a fully qualified class name as known non persistence capable class to the
     * cache.
     *
     * @param fullClassName
     */
    public void putKnownNonPersistenceCapable(String fullClassName) {
        if (enabled) {
            pcCache.put(fullClassName, Boolean.FALSE);
        }
    }


    /** 
     * Returns whether or not a fully qualified class name is known to be a
     * non persistence capable class.
     *
     * @param fullClassName
     * @return
     */
    public boolean isKnownNonPersistenceCapable(String fullClassName) {
        Boolean isPC = (Boolean) pcCache.get(fullClassName);
        return isPC != null && !isPC.booleanValue();
    }


    /** 
     * Clears the cache from any known knowledge.
     */
    public void clear() {
        pcCache.clear();
    }
}
