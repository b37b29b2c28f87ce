/*
 * Builds the navigation paths of a query, starting from a root navigation for the base class,
 * which the from part holds. Each getNavigation variant works out a field, cast, name, variable or
 * parameter step and then calls lookup. Lookup reuses a child navigation already stored in the
 * base navigation's children map under the same element, cast and name, so repeated paths share
 * one instance unless caching is turned off. The factory also gives read-only views of its
 * parameter and variable maps.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import com.norsanor.ibo.mapping.CollectionMapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IQLFactory {
	/**
	 * The name the unique field variant gives to a collection step taken straight from an empty
	 * source.
	 */
	public static final String              TEMPORARY_ALIAS="iboxtemp";

	private static final boolean			DEBUG_NAVIGATIONS=false;

	/**
	 * When false, lookup makes a new navigation every time and leaves children maps alone; entries
	 * cached before the switch stay in place.
	 */
	private boolean							lookupNavigations=true;

	protected IQLFromPart                   iqlFromPart;
	/**
	 * Maps a variable name to its navigation, read by containsVariable, lookupVariable and
	 * getVariables.
	 */
	protected Map							namedMappingsFQ=new HashMap();
	protected Map							parameters=new HashMap();
    
	public IQLFactory(Class baseClass) {
        // The root navigation has no base and no element, with the base class as its cast; lookup
        // never caches roots.
        IQLNavigation baseNavigation=lookup(null,null,baseClass,null);
		iqlFromPart=new IQLFromPart(baseNavigation);
        // The returned navigation is not stored; when its base is not null, lookup keeps it in
        // that base's children map.
        getNavigation(baseNavigation,iqlFromPart.getBaseClass());
	}
    
	public void setLookupNavigations(boolean b) {
		lookupNavigations=b;
	}

	public IQLFromPart getFromPart() {
		return(iqlFromPart);
	}

    /**
     * Builds a separate from part rooted at a fresh navigation for the cast class; the factory's
     * own from part is left unchanged.
     */
    public IQLFromPart getFromPart(Class cast) {
        IQLNavigation navigation=lookup(null,null,cast,null);
        return(new IQLFromPart(navigation));
    }
    
    // a trailing field access is rebuilt with the cast instead of being wrapped by it
	public IQLNavigation getNavigation(IQLNavigation source,Class cast) {
        // Needs more than one element with a field access on top; otherwise the last element is
        // looked up again on source.pop() with the new cast and the same name.
        if(source.size()>1&&(source.safePeek() instanceof IQLFieldAccess)) {
            // Keeps the field, the allow-null flag and the name from source, and changes only the
            // cast.
            IQLNavigation ret=getNavigation(source.pop(),source.peek().getIQLField(),cast,source.isAllowNull(),source.getName());
            return(ret);
        }
        else {
            return(lookup(source.pop(),source.safePeek(),cast,source.getName()));
        }
	}

    /**
     * The new field access takes its successor class from the field, while the navigation's cast
     * is the class passed in.
     */
    public IQLNavigation getNavigation(IQLNavigation source,IQLField field,Class cast,boolean allowNull,String name) {
        return(lookup(source,new IQLFieldAccess(field,allowNull),cast,name));
    }
    
	public IQLNavigation getNavigation(IQLNavigation source,IQLField field,boolean unique) {
        String name=null;
        // A temporary alias is used only when unique is set, source is present but empty, and the
        // field is a collection mapping; for example, unique true with an empty source gives the
        // name iboxtemp, and every other case leaves the name null.
        if(unique) {
            if(source!=null&&source.size()==0) {
                if(field instanceof CollectionMapping) {
                    name=TEMPORARY_ALIAS;
                }
            }
        }
        boolean isAllowNull=false;
        // Only relations carry an allow-null flag; any other field gets false.
        if(field!=null&&(field instanceof IQLRelation)) isAllowNull=((IQLRelation)field).isAllowNull();
		// The field's successor class is used as the cast, so field must not be null here.
		return(lookup(source,new IQLFieldAccess(field,isAllowNull),field.getSuccessorClass(),name));
	}

	public IQLNavigation getNavigation(IQLNavigation source,String name) {
        // Rebuilds the last step of source under a new name, keeping its element and cast; a null
        // or empty source has no last step and is rejected.
        if(source==null||source.size()==0) throw new IQLException("invalid navigation");
		return(lookup(source.pop(),source.safePeek(),source.getCast(),name));
	}

    /**
     * Works like the unique variant, but the caller supplies the name and no alias rule applies.
     */
    public IQLNavigation getNavigation(IQLNavigation source,IQLField field,String name) {
        boolean isAllowNull=false;
        if(field!=null&&(field instanceof IQLRelation)) isAllowNull=((IQLRelation)field).isAllowNull();
        return(lookup(source,new IQLFieldAccess(field,isAllowNull),field.getSuccessorClass(),name));
    }
    
	public IQLNavigation getNavigation(IQLNavigation source,IQLNavigationElement element,Class cast) {
		return(lookup(source,element,cast,null));
	}

	public IQLNavigation getNavigation(IQLVariable variable) {
		// The variable itself becomes the element, placed under its own navigation's base, with no
		// cast and the variable's name.
		return(lookup(variable.getNavigation().pop(),variable,null,variable.getName()));
	}

	public IQLNavigation getNavigation(IQLParameter parameter) {
        // A parameter starts a root navigation, so it is never cached.
        return(lookup(null,parameter,null,parameter.getName()));
	}

    /**
     * The cache key combines element, cast and name, and is built as an inner key of base. A hit
     * returns the same instance, so all callers share that navigation. With no base, or with
     * caching off, a new navigation is always made.
     */
    private IQLNavigation lookup(IQLNavigation base,IQLNavigationElement element,Class cast,String name) {
        IQLNavigation navigation=null;
        
        if(lookupNavigations) {
            if(base!=null) {
                Map children=base.getChildren();
                IQLNavigation.IQLNavigationKey key=base.new IQLNavigationKey(element,cast,name);
                navigation=(IQLNavigation)children.get(key);
                if(navigation==null) {
                    navigation=new IQLNavigation(base,element,cast,name);
                    children.put(key,navigation);
                }
            }
            else {
                navigation=new IQLNavigation(base,element,cast,name);
            }
        }
        else {
            navigation=new IQLNavigation(base,element,cast,name);
        }
        return(navigation);
    }
    
    public IQLNavigation checkNavigation(IQLNavigation navigation) {
        return(navigation);
    }

	public Map getParameters() {
		// Returns a read-only view: callers cannot change the map, but they see any later changes
		// to it.
		return(Collections.unmodifiableMap(parameters));
	}

	public boolean containsParameter(String key) {
		return(parameters.containsKey(key));
	}

	public Object lookupParameter(String key) {
		return(parameters.get(key));
	}

	public Map getVariables() {
		return(Collections.unmodifiableMap(namedMappingsFQ));
	}

	public boolean containsVariable(String key) {
		return(namedMappingsFQ.containsKey(key));
	}

	public IQLNavigation lookupVariable(String name) {
		return((IQLNavigation)namedMappingsFQ.get(name));
	}
}
