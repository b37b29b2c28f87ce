/*
 * Supplies the JavaBeans property descriptors that let a property sheet edit an EditableClass.
 * Each descriptor is resolved against EditableClass's accessors, labelled with a "[jdo] " or
 * "[ibo] " group prefix plus a localized text looked up by key, and, where the value needs more
 * than a default editor, given a dedicated editor class. The fourteen descriptors come back in one
 * array. If any single lookup fails, none of them is returned.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.editor.editors.AllNorsanorPackagesDisablingClassChooserPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.IdentityTypePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.InheritancePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.KeyFieldsPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.MultiTableKeysPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.NamingRulePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.ObjectIdGeneratorPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.OptimisticLockPropertyEditor;
import com.norsanor.util.Strings;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class EditableClassBeanInfo extends SimpleBeanInfo {

	/**
	 * Prefix put in front of the display names of the identity, object id class, superclass and
	 * extent properties, marking them as the jdo group.
	 */
	public final static String JDO_PREFIX = "[jdo] ";

	/**
	 * Prefix marking the remaining mapping properties (naming, datasource, table, generator,
	 * locking, inheritance, keys) as the ibo group.
	 */
	public final static String IBO_PREFIX = "[ibo] ";

	/**
	 * Class whose getter/setter pairs every descriptor below is resolved against; if a property
	 * lacks either accessor there, the constructor throws IntrospectionException.
	 */
	private Class beanClass = EditableClass.class;

	/**
	 * Builds all descriptors from scratch on each call, so display names reflect the localized
	 * strings available at that moment.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The two-argument PropertyDescriptor constructor looks for isIdentityType or
			// getIdentityType plus setIdentityType on EditableClass.
			PropertyDescriptor identityType = new PropertyDescriptor("identityType", beanClass);
			// Display name is the group prefix joined to the text found under the key
			// "text.identityType" for this class.
			identityType.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.identityType"));
			identityType.setPropertyEditorClass(IdentityTypePropertyEditor.class);

			PropertyDescriptor objectIdClass = new PropertyDescriptor("objectIdClass", beanClass);
			objectIdClass.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.objectIdClass"));
			// objectIdClass and persistenceCapableSuperclass share one chooser editor class.
			objectIdClass.setPropertyEditorClass(AllNorsanorPackagesDisablingClassChooserPropertyEditor.class);

			PropertyDescriptor pcSuperclass =
				 new PropertyDescriptor("persistenceCapableSuperclass", beanClass);
			pcSuperclass.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.persistenceCapableSuperclass"));
			pcSuperclass.setPropertyEditorClass(AllNorsanorPackagesDisablingClassChooserPropertyEditor.class);

			PropertyDescriptor requiresExtent =
				new PropertyDescriptor("requiresExtent", beanClass);
			// No editor class is set here or for datasource, tableName, schemaName and
			// inheritFields, so their editors come from the default lookup by property type.
			requiresExtent.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.requiresExtent"));

			PropertyDescriptor namingRule = new PropertyDescriptor("namingRule", beanClass);
			namingRule.setDisplayName(IBO_PREFIX + Strings.getString(getClass(), "text.namingRule"));
			namingRule.setPropertyEditorClass(NamingRulePropertyEditor.class);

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
			objectIdGenerator.setPropertyEditorClass(ObjectIdGeneratorPropertyEditor.class);

			PropertyDescriptor optimisticLock = new PropertyDescriptor("optimisticLock", beanClass);
			optimisticLock.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.optimisticLock"));
			optimisticLock.setPropertyEditorClass(OptimisticLockPropertyEditor.class);

			PropertyDescriptor inheritance = new PropertyDescriptor("inheritance", beanClass);
			inheritance.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.inheritance"));
				inheritance.setPropertyEditorClass(InheritancePropertyEditor.class);
			PropertyDescriptor multiTableKeys = new PropertyDescriptor("multiTableKeys", beanClass);
			multiTableKeys.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.multiTableKeys"));
			multiTableKeys.setPropertyEditorClass(MultiTableKeysPropertyEditor.class);
			PropertyDescriptor keyFields = new PropertyDescriptor("keyFields", beanClass);
			keyFields.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.keyFields"));
			keyFields.setPropertyEditorClass(KeyFieldsPropertyEditor.class);


			// Built last but placed before multiTableKeys and keyFields in the returned array.
			PropertyDescriptor inheritFields = new PropertyDescriptor("inheritFields", beanClass);
			inheritFields.setDisplayName(
					IBO_PREFIX + Strings.getString(getClass(), "text.inheritFields"));


			// The array order, not the order of construction above, is the order in which the
			// descriptors are handed out.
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
			// Returning null from getPropertyDescriptors tells the BeanInfo caller to fall back to
			// automatic introspection, so one bad property name discards every custom label and
			// editor above.
			e.printStackTrace();
			return null;
		}
	}
}
