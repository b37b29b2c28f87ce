package com.norsanor.ibo.mapping.fetchplan;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import javax.jdo.FetchPlan;

public interface IBOFetchPlan extends FetchPlan, Serializable {
    /**
     * JDO treats a max fetch depth of -1 as no depth limit, so this constant is the default and
     * means unlimited.
     */
    public static final int MAX_FETCH_DEPTH = -1;
    
    /**
     * The implementation copies groups, attributes and roots, so edits to the clone leave this
     * plan unchanged.
     */
    public IBOFetchPlan getClone();
    
    /**
     * Dictates to load and detach field for a given fetch group with nulls
     * if the field is not set. 
     * @param attribute
     * @return
     */
    public IBOFetchPlan addAttribute(String attribute);
    
    /**
     * Allows to specify to set null to the field, if it is not set.
     * @param attribute
     * @param allowNull
     * @return
     */
    public IBOFetchPlan addAttribute(String attribute, boolean allowNull);
    
    public IBOFetchPlan addAttributes(Collection attributes);
    public IBOFetchPlan addAttributes(String[] attributes);

    public IBOFetchPlan removeAttribute(String attribute);
    
    public IBOFetchPlan clearAttributes();
    
    public Map getAttributes();
    
    public boolean isModified();
}
