package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOClass;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableJDBCClassMapping;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 This test verifies that the ApplicationIdentity key class is not used by more than one ApplicationIdentity class.

 <b>IMPORTANT NOTE:</b> Verifier is not always able to detect this error. For example, if CLASSA and CLASSB share their
 key class, but the one specified in CLASSA is located in its immediate superclass, then no warning is displayed by the Verifier.
 */

public class ApplicationIdentityKeyClass  extends AbstractTestCase {

  /**
   * Static, so it is shared by every instance and every class verified while it is loaded. It maps
   * each object id Class to the first class that declared it itself, and entries are never
   * removed.
   */
  private static Map usedKeyClasses = new HashMap();

  public void runTest() throws VerifierException {
    ClassMappingMetadata classMetadata = ctx.getClassMetadata();
    String fullClassName = classMetadata.getFullClassName();

    boolean wasError = false;

    if (classMetadata.getIdentityType() == JDOIdentityType.APPLICATION) {
      String oidClassName = classMetadata.getObjectIdClass();
      if (oidClassName != null) {
        try {
          // Keys are Class objects loaded through the tool class loader. The same name loaded by a
          // different loader counts as a different key.
          Class oidClass = Class.forName(oidClassName, true, ctx.getToolClassLoader());
          if (usedKeyClasses.containsKey(oidClass)) {
            String testClassName = (String)usedKeyClasses.get(oidClass);
            // A class seen again under its own name is not reported.
            if (!testClassName.equals(fullClassName)) {
              // test if the given class defines the objectid class by his own
              JDOClass jdoc = classMetadata.getJDOMetadata();
              EditableJDOClass editJDOClass = new EditableJDOClass(jdoc);
              String className = editJDOClass.getObjectIdClass();

              // Only a class that declares the id class in its own metadata is warned about. One
              // that inherits it from a superclass passes silently.
              if (!StringUtils.isEmpty(className)) {
                ctx.printWarning("ApplicationIdentityKeyClass: Class " + fullClassName
                                 + " uses an object id class which is used also by " + testClassName + ". "
                                 + "Please either specify a separate object identity class, or only specify "
                                 + "the object identity in the uppermost base class.");
                wasError = true;
              }
            }
          } else {
            // test if the given class defines the objectid class by his own
            JDOClass jdoc = classMetadata.getJDOMetadata();
            EditableJDBCClassMapping editJDBCClass = new EditableJDBCClassMapping(jdoc);
            String cn = editJDBCClass.getObjectIdClass();

            if (!StringUtils.isEmpty(cn)) {
              // Only own declarations are registered, so the first class to declare an id class
              // owns it for the rest of the run.
              usedKeyClasses.put(oidClass, fullClassName);
            }
          }
        } catch (ClassNotFoundException ex) {
          // An unloadable id class is reported without throwing, and it suppresses the ok message.
          ctx.printWarning("ApplicationIdentityKeyClass: Class " + oidClassName + " could not be loaded.");
          wasError = true;
        }
      }
    }


    if (!wasError) {
      ctx.printInfo("ApplicationIdentityKeyClass:  ...ok");
    }
  }
}
