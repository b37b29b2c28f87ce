/*
 * Tests the editable JDBC mapping wrappers, which read and write JDO metadata objects: each
 * wrapper is built over a JDOClass, a field name or an extension, its setters write into that
 * metadata, and a new wrapper built over the same or reloaded metadata reads the values back. The
 * first test writes a whole class to a metadata file in a temporary directory and loads it back
 * through JDOMetadataLoader. The other tests check single edits in memory: a cleared key mapping,
 * a renamed field that is made unspecified, and a getter's result passed straight back to its
 * setter.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOFetchGroup;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.ibo.metadata.jdo.edit.DefaultEditableMetadataProvider;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOCollection;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOFetchGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditableJDBCClassMappingTest {

  /**
   * JUnit creates a fresh directory for each test; the metadata file of the first test is created
   * under it and loaded back from it.
   */
  @TempDir
  File root;

  @Test
  void editedClassIsStoredAndParsesBackToTheSameMetadata() throws Exception {
    // The provider works out the metadata file's location under root from the class name; the file
    // is empty until setRoot gives it a JDORoot.
    JDOMetadataFile file = (JDOMetadataFile) new DefaultEditableMetadataProvider().createMetadata(root, "com.x.Order");
    JDORoot jdoRoot = AbstractJDOMetadata.createEmptyRoot();
    JDOClass jdoClass = jdoRoot.addClassEntry("com.x.Order");
    jdoClass.createVersion();

    EditableJDBCClassMapping cm = new EditableJDBCClassMapping(jdoClass);
    List events = new ArrayList();
    // The listener checks that each event comes from the mapping itself and records property names
    // in the order they are fired, so the assertion below checks both which setters fire and in
    // what order.
    cm.addPropertyChangeListener(e -> {
      assertSame(cm, e.getSource());
      events.add(e.getPropertyName());
    });
    cm.setIdentityType(JDOIdentityType.DATASTORE);
    cm.setDetachable(Boolean.FALSE);
    cm.setTableName("TORDER");
    EditableNamingRule rule = new EditableNamingRule();
    rule.getProperties().setProperty("table-prefix", "T_");
    cm.setNamingRule(rule);
    EditableObjectIdGenerator oid = new EditableObjectIdGenerator();
    oid.setClassName("sequence");
    cm.setObjectIdGenerator(oid);
    EditableOptimisticLock lock = new EditableOptimisticLock();
    lock.setProvider("version");
    cm.setOptimisticLock(lock);
    EditableInheritance inheritance = new EditableInheritance();
    inheritance.setFieldName("FTYPE");
    EditableInheritance.Subclass sub = new EditableInheritance.Subclass();
    sub.setClassName("com.x.SpecialOrder");
    sub.setId("S");
    inheritance.getSubclasses().add(sub);
    cm.setInheritance(inheritance);
    // One event per setter call. Changing the naming rule's properties before setNamingRule, or
    // the inheritance's subclasses before setInheritance, fires nothing extra.
    assertEquals(List.of("identityType", "detachable", "tableName", "namingRule", "objectIdGenerator", "optimisticLock", "inheritance"), events);

    // The field mapping writes into the same jdoClass, so the items field is part of what store
    // writes.
    EditableJDBCFieldMapping items = new EditableJDBCFieldMapping(jdoClass, "items");
    EditableJDOCollection collection = new EditableJDOCollection();
    collection.setElementType("com.x.Item");
    items.setCollection(collection);
    EditableOneToManyMapping oneToMany = new EditableOneToManyMapping();
    EditableSimpleReference reference = new EditableSimpleReference();
    reference.setSourceField("IBOXFID");
    reference.setDestinationField("FORDER");
    oneToMany.getReferences().add(reference);
    items.setMapping(oneToMany);

    // A fetch group is added so the stored class also holds a fetch-group element that has to
    // survive the round trip.
    jdoClass.addFetchGroup().setName("list");
    file.setRoot(jdoRoot);
    // Creates the package directories under the temporary root before store writes the file.
    file.getFile().getParentFile().mkdirs();
    file.store();

    // The class is read from disk, not taken from memory, so each assertion below checks the
    // stored form.
    JDOClass readClass = JDOMetadataLoader.loadFile(root, "com.x.Order", true).getRoot().findClassEntry("com.x.Order");
    EditableJDBCClassMapping read = new EditableJDBCClassMapping(readClass);
    assertEquals(JDOIdentityType.DATASTORE, read.getIdentityType());
    assertEquals(Boolean.FALSE, read.getDetachable());
    // requiresExtent was never set, so it has to come back as null and not as a default Boolean.
    assertEquals(null, read.getRequiresExtent());
    assertEquals("TORDER", read.getTableName());
    assertEquals("T_", read.getNamingRule().getProperties().getProperty("table-prefix"));
    // Only the table-prefix property was set on the rule, yet the stored rule reads back under the
    // name prefix.
    assertEquals("prefix", read.getNamingRule().getName());
    assertEquals("sequence", read.getObjectIdGenerator().getClassName());
    assertEquals("version", read.getOptimisticLock().getProvider());
    assertEquals("FTYPE", read.getInheritance().getFieldName());
    assertEquals("S", ((EditableInheritance.Subclass) read.getInheritance().getSubclasses().get(0)).getId());
    EditableJDBCFieldMapping readItems = new EditableJDBCFieldMapping(readClass, "items");
    assertEquals("com.x.Item", readItems.getCollection().getElementType());
    EditableSimpleReference readReference =
        (EditableSimpleReference) ((EditableOneToManyMapping) readItems.getMapping()).getReferences().get(0);
    assertEquals("FORDER", readReference.getDestinationField());
  }

  @Test
  void remappedFieldDropsItsOldKeyMapping() throws Exception {
    JDOClass jdoClass = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order");
    EditableJDBCFieldMapping items = new EditableJDBCFieldMapping(jdoClass, "items");
    EditableOneToManyMapping oneToMany = new EditableOneToManyMapping();
    EditableDirectMapping key = new EditableDirectMapping();
    key.setFieldName("FKEY");
    oneToMany.setKeyMapping(key);
    items.setMapping(oneToMany);
    oneToMany.setKeyMapping(null);
    items.setMapping(oneToMany);
    assertNull(((EditableOneToManyMapping) items.getMapping()).getKeyMapping());
  }

  @Test
  void renamedFieldIsRemovedWhenUnspecified() throws Exception {
    JDOClass jdoClass = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order");
    EditableJDBCFieldMapping field = new EditableJDBCFieldMapping(jdoClass, "items");
    // The field is renamed from items to lines first, so making it unspecified has to remove the
    // entry under its new name. The class then has no fields left.
    field.setName("lines");
    field.setSpecified(false);
    assertEquals(0, jdoClass.getFieldList().length);
  }

  @Test
  void fetchGroupFieldListSetBackKeepsItsFields() throws Exception {
    JDOFetchGroup group = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order").addFetchGroup();
    group.addField().setName("amount");
    EditableJDOFetchGroup editable = new EditableJDOFetchGroup(group);
    editable.setFields(editable.getFields());
    assertEquals(1, group.getFieldList().length);
    assertEquals("amount", group.getFieldList()[0].getName());
  }

  @Test
  void multiSourceMappingKeepsItsExchangeOperationName() throws Exception {
    JDOExtension ext = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order").addExtension("ssibo", "mapping");
    ext.addExtension("ssibo", "exchange-operation", "com.x.Exchange");
    EditableMultiSrcFieldMapping mapping = new EditableMultiSrcFieldMapping(ext);
    // A null exchange operation passed to the setter does not remove the name the extension
    // already holds once writeTo runs.
    mapping.setExchangeOperation(null);
    mapping.writeTo(ext);
    assertEquals("com.x.Exchange", ext.getExtensionValue("ssibo", "exchange-operation"));
  }

  @Test
  void virtualMappingKeepsItsTransferOperationName() throws Exception {
    JDOExtension ext = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order").addExtension("ssibo", "mapping");
    EditableVirtualMapping mapping = new EditableVirtualMapping();
    mapping.setTransferOpName("com.x.Transfer");
    // writeTo stores the transfer operation name in the extension, and a mapping built from that
    // extension reads it back.
    mapping.writeTo(ext);
    assertEquals("com.x.Transfer", new EditableVirtualMapping(ext).getTransferOpName());
  }

  @Test
  void classFetchGroupListSetBackKeepsItsGroups() throws Exception {
    JDOClass jdoClass = AbstractJDOMetadata.createEmptyRoot().addClassEntry("com.x.Order");
    jdoClass.addFetchGroup().setName("list");
    EditableJDBCClassMapping cm = new EditableJDBCClassMapping(jdoClass);
    // The same set-back-what-you-got check as for fetch group fields, here for the class's list of
    // fetch groups.
    cm.setFetchGroups(cm.getFetchGroups());
    assertEquals(1, jdoClass.getFetchGroupList().length);
    assertEquals("list", jdoClass.getFetchGroupList()[0].getName());
  }
}
