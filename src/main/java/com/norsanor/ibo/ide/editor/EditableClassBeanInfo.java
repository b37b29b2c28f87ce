package com.norsanor.ibo.ide.editor;

import com.norsanor.util.Strings;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for EditableClass. Each property gets a display name made of a "[jdo] " or "[ibo] "
 * prefix plus a localized text found under the key "text.<property>".
 */
public class EditableClassBeanInfo extends SimpleBeanInfo {
	/**
	 * Resolves a class by name. A missing class is rethrown as the unchecked NoClassDefFoundError,
	 * so field initializers and callers need no checked handling.
	 */
	static Class loadClass(String name) {

		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	public final static String JDO_PREFIX = "[jdo] ";

	public final static String IBO_PREFIX = "[ibo] ";

	/**
	 * Resolved once into the static cache and then shared by every instance. The bean class is
	 * looked up by name rather than referenced as a class literal.
	 */
	private Class beanClass =
		editableClassCache == null
			? editableClassCache = loadClass("com.norsanor.ibo.ide.editor.EditableClass")
			: editableClassCache;

	/**
	 * Builds the descriptors in the order the property sheet lists them. An
	 * IntrospectionException, such as a property name with no matching accessor on EditableClass,
	 * is printed and null is returned. A null result lets the Introspector fall back to its own
	 * reflective analysis.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor identityType = new PropertyDescriptor("identityType", beanClass);
			identityType.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.identityType"));
			identityType.setPropertyEditorClass(
				identityTypeEditorClass == null
					? identityTypeEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.IdentityTypePropertyEditor")
					: identityTypeEditorClass
				);

			PropertyDescriptor objectIdClass = new PropertyDescriptor("objectIdClass", beanClass);
			objectIdClass.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.objectIdClass"));
			// objectIdClass and persistenceCapableSuperclass share one chooser editor class and
			// one cache field, so whichever is built first loads it.
			objectIdClass.setPropertyEditorClass(
				classChooserEditorClass == null
					? (classChooserEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.AllNorsanorPackagesDisablingClassChooserPropertyEditor"))
					: classChooserEditorClass
				);

			PropertyDescriptor pcSuperclass =
				 new PropertyDescriptor("persistenceCapableSuperclass", beanClass);
			pcSuperclass.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.persistenceCapableSuperclass"));
			pcSuperclass.setPropertyEditorClass(
				classChooserEditorClass == null
					? (classChooserEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.AllNorsanorPackagesDisablingClassChooserPropertyEditor"))
					: classChooserEditorClass
				);

			PropertyDescriptor requiresExtent =
				new PropertyDescriptor("requiresExtent", beanClass);
			requiresExtent.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.requiresExtent"));

			PropertyDescriptor namingRule = new PropertyDescriptor("namingRule", beanClass);
			namingRule.setDisplayName(IBO_PREFIX + Strings.getString(getClass(), "text.namingRule"));
			namingRule.setPropertyEditorClass(
				namingRuleEditorClass == null
					? namingRuleEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.NamingRulePropertyEditor")
					: namingRuleEditorClass
				);

			PropertyDescriptor datasource = new PropertyDescriptor("datasource", beanClass);
			datasource.setDisplayName(IBO_PREFIX + Strings.getString(getClass(), "text.datasource"));

			PropertyDescriptor tableName = new PropertyDescriptor("tableName", beanClass);
			tableName.setDisplayName(IBO_PREFIX + Strings.getString(getClass(), "text.tableName"));

			PropertyDescriptor schemaName = new PropertyDescriptor("schemaName", beanClass);
			schemaName.setDisplayName(IBO_PREFIX + Strings.getString(getClass(), "text.schemaName"));

			PropertyDescriptor objectIdGenerator =
				new PropertyDescriptor("objectIdGenerator", beanClass);
			objectIdGenerator.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.objectIdGenerator"));
			objectIdGenerator.setPropertyEditorClass(
				objectIdGeneratorEditorClass == null
					? objectIdGeneratorEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.ObjectIdGeneratorPropertyEditor")
					: objectIdGeneratorEditorClass
				);

			PropertyDescriptor optimisticLock = new PropertyDescriptor("optimisticLock", beanClass);
			optimisticLock.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.optimisticLock"));
			optimisticLock.setPropertyEditorClass(
				optimisticLockEditorClass == null
					? optimisticLockEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.OptimisticLockPropertyEditor")
					: optimisticLockEditorClass
				);

			PropertyDescriptor inheritance = new PropertyDescriptor("inheritance", beanClass);
			inheritance.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.inheritance"));
				inheritance.setPropertyEditorClass(
					inheritanceEditorClass == null
					? inheritanceEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.InheritancePropertyEditor")
					: inheritanceEditorClass
				);
			PropertyDescriptor multiTableKeys = new PropertyDescriptor("multiTableKeys", beanClass);
			multiTableKeys.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.multiTableKeys"));
			multiTableKeys.setPropertyEditorClass(
				multiTableKeysEditorClass == null
					? multiTableKeysEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.MultiTableKeysPropertyEditor")
					: multiTableKeysEditorClass
				);
			PropertyDescriptor keyFields = new PropertyDescriptor("keyFields", beanClass);
			keyFields.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.keyFields"));
			keyFields.setPropertyEditorClass(
				keyFieldsEditorClass == null
					? keyFieldsEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.KeyFieldsPropertyEditor")
					: keyFieldsEditorClass
				);


			PropertyDescriptor inheritFields = new PropertyDescriptor("inheritFields", beanClass);
			inheritFields.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.inheritFields"));


			// This array sets the listing order. inheritFields is listed before multiTableKeys and
			// keyFields even though it is built after them.
			PropertyDescriptor pds[] =
				new PropertyDescriptor[] {
				identityType,
				objectIdClass,
				pcSuperclass,
				requiresExtent,
				namingRule,
				datasource,
				tableName,
				schemaName,
				objectIdGenerator,
				optimisticLock,
				inheritance,
				inheritFields,
				multiTableKeys,
				keyFields };

			return pds;
		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Editor classes are loaded lazily on first use and kept in these statics for all instances.
	 * Two first calls at once only repeat the lookup, because Class.forName returns the same Class
	 * object for the same name and loader.
	 */
	static Class identityTypeEditorClass = null;
	static Class classChooserEditorClass = null;
	static Class namingRuleEditorClass = null;
	static Class objectIdGeneratorEditorClass = null;
	static Class optimisticLockEditorClass = null;
	static Class inheritanceEditorClass = null;
	static Class multiTableKeysEditorClass = null;
	static Class keyFieldsEditorClass = null;
	static Class editableClassCache = null;

}
