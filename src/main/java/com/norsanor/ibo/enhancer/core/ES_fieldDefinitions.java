/*
 * Adds the JDO bookkeeping fields to the class file being enhanced and stores a constant-pool
 * field reference for each one in the EnhancerInfo, so that later steps emitting bytecode can
 * address them. The three instance fields for the state manager, flags and detached state are
 * declared only in the root persistence-capable class. A subclass instead gets references to the
 * copies in that root, which is found by walking the superclass chain in the mapping metadata. The
 * five static fields are declared in every enhanced class, and steps that read these references
 * from info expect this step to have run first.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.java.JavaField;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import javax.jdo.JDOException;

public class ES_fieldDefinitions extends AbstractEnhancerStep {

    //-----------------------------------------------------------------Constant

    //-------------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "1.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{

        ClassFile cf = info.getClassFile();

        // The mapping metadata must exist: without it the step throws a JDOException before cf has
        // been modified, so the class file is left unchanged.
        ClassMappingMetadata jdoClassNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());
        if (jdoClassNode == null){
            throw new JDOException("Metadata for class not found: "+info.getThisClass());
        }

        CONSTANT_Fieldref_Info _jdoStateManager, _jdoFlags, _jdoDetachedState;

        // A null persistence-capable superclass marks the root of a hierarchy. In the class-file
        // encoding, access flags 132 are protected (4) plus transient (128), and 4 is protected
        // alone.
        if (jdoClassNode.getPersistenceCapableSuperclass() == null){
            //add jdoStateManager field to cf (protected transient)
	    		_jdoStateManager = JavaField.addField(cf,
                                                  132,
                                                  "jdoStateManager",
                                                  Constants.CLASS_StateManager);

            //add jdoFlags field to cf (protected transient)
	    		_jdoFlags = JavaField.addField(cf,
                                                  132,
                                                  "jdoFlags",
                                                  Byte.TYPE);

            //add jdoDetachedState field to cf (protected)
	    		_jdoDetachedState = JavaField.addField(cf,
                                                  4,
                                                  "jdoDetachedState",
                                                  Object[].class);

        }else{

            // The instance fields exist only in the topmost persistence-capable ancestor, so the
            // references are built against that class rather than the direct superclass; for C
            // extends B extends A, with A the root, superClass is A and this branch calls no
            // addField.
            String superClass = findBasePCClass(jdoClassNode.getPersistenceCapableSuperclass(), info);

            //add jdoStateManager field to cf
								_jdoStateManager = JavaField.getOrCreateFieldInfo(cf,
                                                  superClass,
                                                  "jdoStateManager",
                                                  Constants.CLASS_StateManager);


            //add jdoFlags field to cf
								_jdoFlags = JavaField.getOrCreateFieldInfo(cf,
                                                  superClass,
                                                  "jdoFlags",
                                                  Byte.TYPE);

            //add jdoDetachedState field to cf
								_jdoDetachedState = JavaField.getOrCreateFieldInfo(cf,
                                                  superClass,
                                                  "jdoDetachedState",
								 Object[].class);

        }


        //add jdoInheritedFieldCount to cf (private static final)
		 CONSTANT_Fieldref_Info _jdoInheritedFieldCount = JavaField.addField(cf,
                                                  26,
                                                  "jdoInheritedFieldCount",
                                                  Integer.TYPE);


        //add jdoFieldNames
		 CONSTANT_Fieldref_Info _jdoFieldNames = JavaField.addField(cf,
                                                  26,
                                                  "jdoFieldNames",
	            String[].class);

        //add jdoFieldTypes
		 CONSTANT_Fieldref_Info _jdoFieldTypes = JavaField.addField(cf,
                                                  26,
                                                  "jdoFieldTypes",
		 Class[].class);

        //add jdoFieldFlags
		 CONSTANT_Fieldref_Info _jdoFieldFlags = JavaField.addField(cf,
                                                  26,
                                                  "jdoFieldFlags",
		byte[].class);

        //add jdoPersistenceCapableSuperclass
		 CONSTANT_Fieldref_Info _jdoPersistenceCapableSuperclass = JavaField.addField(cf,
                                                  26,
                                                  "jdoPersistenceCapableSuperclass",
		Class.class);

        // Flags 26 on the five static fields are private (2), static (8) and final (16), and they
        // are added in root and subclass alike, so each class carries its own field tables. All
        // eight references reach info only after every field exists.
        info.setStateManagerInfo(_jdoStateManager);
        info.setFlagsInfo(_jdoFlags);
        info.setDetachedStateInfo(_jdoDetachedState);
        info.setInheritedFieldCountInfo(_jdoInheritedFieldCount);
        info.setFieldNamesInfo(_jdoFieldNames);
        info.setFieldTypesInfo(_jdoFieldTypes);
        info.setFieldFlagsInfo(_jdoFieldFlags);
        info.setPersistenceCapableSuperclassInfo(_jdoPersistenceCapableSuperclass);

    }

    /**
     * Follows the persistence-capable superclass chain through the mapping metadata, one recursive
     * call per level, and returns the name of the first class whose metadata names no
     * persistence-capable superclass.
     */
    private String findBasePCClass(String firstSuperClass, EnhancerInfo info) throws Exception {

        String superClass = firstSuperClass;

        //find super class metadata
        ClassMappingMetadata jdoClassNode = info.getMappingProvider().getClassMappingMetadata(firstSuperClass);
        // Every ancestor on the chain needs metadata; a gap aborts enhancement with a JDOException
        // that names the missing class.
        if (jdoClassNode == null){
            throw new JDOException("Superclass not found with name: "+firstSuperClass);
        }

        if (jdoClassNode.getPersistenceCapableSuperclass() != null){
            return findBasePCClass(jdoClassNode.getPersistenceCapableSuperclass(), info);
        } else{
            return superClass;
        }

    }
}
