/*
 * Tests how DefaultRuntimeMetadataProvider turns .jdo files found through a class loader into
 * runtime JDBC mapping metadata. It covers class-level settings (table, naming rule, object id
 * generator, optimistic lock, inheritance), field mappings of the direct, one-to-one and
 * one-to-many kinds, the choice between several candidate metadata files, and how errors nest when
 * a file is invalid. The test classes of runtime.model and their .jdo resources are the input.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.model.Broken;
import com.norsanor.ibo.metadata.jdo.runtime.model.Customer;
import com.norsanor.ibo.metadata.jdo.runtime.model.Order;
import com.norsanor.ibo.metadata.jdo.runtime.model.OrderItem;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The metadata of Order is in model/Order.jdo, OrderItem's in model/package.jdo and Customer's in
 * META-INF/package.jdo, which comes first on every class's search path.
 */
class DefaultRuntimeMetadataProviderTest {

  /**
   * A single provider serves all tests in the instance. It finds the .jdo resources through the
   * test classes' loader.
   */
  private final RuntimeMetadataProvider provider =
      new DefaultRuntimeMetadataProvider(Order.class.getClassLoader());

  @Test
  void classMappingFromVendorExtensions() throws Exception {
    // Order's metadata sits in Order.jdo next to the class, so the base name is the class name
    // itself.
    assertEquals(Order.class.getName(), provider.getMetadata(Order.class).getBaseName());
    JDBCClassMappingMetadata cm = (JDBCClassMappingMetadata) provider.getClassMappingMetadata(Order.class);

    assertEquals("TORDER", cm.getDBTableName());
    // Worked example: the naming rule turns a.Item into T_ITEM, which is the simple name in upper
    // case with the T_ prefix in front.
    assertEquals("T_ITEM", cm.getNamingRule().createDBTableName("a.Item"));
    assertEquals("com.norsanor.ibo.core.services.identity.jdbc.SequenceTable",
        cm.getObjectIdGeneratorMetadata().getClassName());
    // The generator's properties come from the vendor extensions, and their values are checked
    // under the keys table-name and id-field.
    assertEquals("TKEYS", cm.getObjectIdGeneratorMetadata().getProperties().getProperty("table-name"));
    assertEquals("FKEY", cm.getObjectIdGeneratorMetadata().getProperties().getProperty("id-field"));
    assertEquals("com.norsanor.ibo.mapping.impl.VersionLockProvider",
        cm.getOptimisticLockMetadata().getProviderName());
    assertEquals("FVERSION", cm.getOptimisticLockMetadata().getDBFieldName());
    InheritanceMetadata inheritance = cm.getInheritanceMetadata();
    assertEquals("com.norsanor.ibo.mapping.jdbc.impl.ClassNameInheritanceClassProvider", inheritance.getProviderName());
    assertEquals("FTYPE", inheritance.getDBFieldName());
    // The first subclass entry of the inheritance carries the id S.
    assertEquals("S", inheritance.getSubClassMetadata()[0].getId());

    // field is the helper below that looks up a field mapping by name; the cast only works if the
    // code field is mapped directly.
    DirectMappingMetadata code = (DirectMappingMetadata) field(cm, "code").getMappingMetadata();
    assertEquals("FCODE", code.getDBFieldName());
    assertEquals("VARCHAR", code.getSQLType().getType().getName());
    // The SQL type keeps both the JDBC type name VARCHAR and the length 40 given in the metadata.
    assertEquals(40, code.getSQLType().getLength());

    OneToOneMappingMetadata customer = (OneToOneMappingMetadata) field(cm, "customer").getMappingMetadata();
    // The reference's element type is resolved to the Customer class object, not only to a type
    // name.
    assertSame(Customer.class, customer.getElementType());
    SimpleReferenceMetadata ref = customer.getReferenceMetadata()[0];
    assertEquals("FCUSTOMER", ref.getDBSourceField());
    // The order's FCUSTOMER column points at the customer table's IBOXFID key column.
    assertEquals("IBOXFID", ref.getDBDestinationField());

    OneToManyMappingMetadata items = (OneToManyMappingMetadata) field(cm, "items").getMappingMetadata();
    assertSame(OrderItem.class, items.getElementType());
    // The collection is declared as a List, and ArrayList is the result type the mapping reports
    // for it.
    assertSame(ArrayList.class, items.getResultType());
    assertEquals("FORDER", items.getReferenceMetadata()[0].getDBDestinationField());
  }

  @Test
  void packageFilesWithoutTheClassAreSkipped() throws Exception {
    // OrderItem is only in model/package.jdo. META-INF/package.jdo is searched first, does not
    // contain the class, and is skipped.
    assertNotNull(provider.getClassMappingMetadata(OrderItem.class));
    assertEquals("META-INF/package", provider.getMetadata(Customer.class).getBaseName());
    // A class that no metadata file mentions gives null, not an exception.
    assertNull(provider.getMetadata(String.class));
  }

  @Test
  void invalidFileGivesMetadataException() {
    // Broken.jdo fails validation. The errors come out three levels deep: loading the named file
    // (11020), reading it (11021), and not conforming to the DTD or schema (11023).
    MetadataException ex = assertThrows(MetadataException.class, () -> provider.getClassMappingMetadata(Broken.class));
    assertEquals("[MDEX#11020] Cannot load the JDO metadata com/norsanor/ibo/metadata/jdo/runtime/model/Broken.jdo.",
        ex.getMessage());
    MetadataException parse = (MetadataException) ex.getNestedThrowable();
    assertEquals("[MDEX#11021] Cannot read the JDO metadata.", parse.getMessage());
    assertEquals("[MDEX#11023] The JDO metadata does not conform to the JDO DTD or schema.",
        parse.getNestedThrowable().getMessage());
  }

  @Test
  void generatorNameInAnotherLetterCaseGetsTheSequenceTableSettings() throws Exception {
    JDBCClassMappingMetadata cm = (JDBCClassMappingMetadata) provider.getClassMappingMetadata(Order.class);
    JDOExtension ext = AbstractJDOMetadata.createRoot("<!DOCTYPE jdo SYSTEM \"jdo.dtd\"><jdo><package name=\"a\"><class name=\"B\">"
        + "<extension vendor-name=\"ssibo\" key=\"objectid-generator\">"
        + "<extension vendor-name=\"ssibo\" key=\"class-name\" value=\"Sequence\"/></extension>"
        + "</class></package></jdo>").findClassEntry("a.B").getExtension("ssibo", "objectid-generator");
    // The extension names its generator as Sequence in another letter case. The metadata still
    // maps it to the SequenceTable class and fills in the table name TSEQUENCE and the
    // pre-allocation size 10, which the extension does not set.
    ObjectIdGeneratorMetadata oid = new ObjectIdGeneratorMetadata(cm, ext);
    assertEquals("com.norsanor.ibo.core.services.identity.jdbc.SequenceTable", oid.getClassName());
    assertEquals("TSEQUENCE", oid.getProperties().getProperty("table-name"));
    assertEquals("10", oid.getProperties().getProperty("pre-allocation-size"));
  }

  /**
   * Casts to the JDBC field mapping type; a field mapped in some other way fails with
   * ClassCastException.
   */
  private static JDBCFieldMappingMetadata field(JDBCClassMappingMetadata cm, String name) throws MetadataException {
    return (JDBCFieldMappingMetadata) cm.getFieldMappingMetadata(name);
  }
}
