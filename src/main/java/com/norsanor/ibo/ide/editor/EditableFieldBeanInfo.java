package com.norsanor.ibo.ide.editor;

import com.norsanor.util.Strings;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for EditableField. It follows the same pattern as EditableClassBeanInfo: prefixed
 * localized display names and lazily cached editor classes.
 */
public class EditableFieldBeanInfo extends SimpleBeanInfo {
	static Class loadClass(String name) {

		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	public final static String JDO_PREFIX = "[jdo] ";

	public final static String IBO_PREFIX = "[ibo] ";

	private Class beanClass =
		editableFieldCache == null
			? editableFieldCache = loadClass("com.norsanor.ibo.ide.editor.EditableField")
			: editableFieldCache;

	/**
	 * Returns the descriptors in display order, or null after printing any IntrospectionException.
	 * A null result leaves property discovery to the Introspector.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Describes the "specified" property, not a property named after this variable. It is
			// the only descriptor that has no prefix and the only one marked preferred.
			PropertyDescriptor hasDescription = new PropertyDescriptor("specified", beanClass);
			hasDescription.setDisplayName(Strings.getString(getClass(), "text.specified"));
			hasDescription.setPreferred(true);

			PropertyDescriptor persistenceModifier =
				new PropertyDescriptor("persistenceModifier", beanClass);
			persistenceModifier.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.persistenceModifier"));
			persistenceModifier.setPropertyEditorClass(
				persistenceModifierEditorClass == null
					? persistenceModifierEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.PersistenceModifierPropertyEditor")
					: persistenceModifierEditorClass
				);

			PropertyDescriptor primaryKey = new PropertyDescriptor("primaryKey", beanClass);
			primaryKey.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.primaryKey"));

			PropertyDescriptor nullValue = new PropertyDescriptor("nullValue", beanClass);
			nullValue.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.nullValue"));
			nullValue.setPropertyEditorClass(
				nullValueEditorClass == null
					? nullValueEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.NullValuePropertyEditor")
					: nullValueEditorClass
				);

			PropertyDescriptor defaultFetchGroup =
				new PropertyDescriptor("defaultFetchGroup", beanClass);
			defaultFetchGroup.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.defaultFetchGroup"));

			PropertyDescriptor embedded = new PropertyDescriptor("embedded", beanClass);
			embedded.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.embedded"));

			// The bean property names are "collection", "map" and "array". The variables' "Type"
			// suffix is not part of the names the Introspector looks up.
			PropertyDescriptor collectionType =
				new PropertyDescriptor("collection", beanClass);
			collectionType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.collection"));
			collectionType.setPropertyEditorClass(
				collectionTypeEditorClass == null
					? collectionTypeEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.CollectionTypePropertyEditor")
					: collectionTypeEditorClass
			);

			PropertyDescriptor mapType =
				new PropertyDescriptor("map", beanClass);
			mapType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.map"));
			mapType.setPropertyEditorClass(
				mapTypeEditorClass == null
					? mapTypeEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.MapTypePropertyEditor")
					: mapTypeEditorClass
			);


			PropertyDescriptor arrayType =
				new PropertyDescriptor("array", beanClass);
			arrayType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.array"));
			arrayType.setPropertyEditorClass(
				arrayTypeEditorClass == null
					? arrayTypeEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.ArrayTypePropertyEditor")
					: arrayTypeEditorClass
			);


			PropertyDescriptor readOnly =
				new PropertyDescriptor("readOnly", beanClass);
			readOnly.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.readOnly"));

			PropertyDescriptor exchangeOperation =
				new PropertyDescriptor("exchangeOperation", beanClass);
			exchangeOperation.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.exchangeOperation"));
			exchangeOperation.setPropertyEditorClass(
				exchangeOperationEditorClass == null
					? exchangeOperationEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.ExchangeOperationPropertyEditor")
					: exchangeOperationEditorClass
			);

			PropertyDescriptor mapping =
				new PropertyDescriptor("mapping", beanClass);
			mapping.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.mapping"));
			mapping.setPropertyEditorClass(
				mappingEditorClass == null
					? mappingEditorClass =
					loadClass("com.norsanor.ibo.ide.editor.editors.MappingPropertyEditor")
					: mappingEditorClass
			);

			// This array sets the listing order, with "specified" first.
			PropertyDescriptor pds[] =
				new PropertyDescriptor[] {
				hasDescription,
				persistenceModifier,
				primaryKey,
				nullValue,
				defaultFetchGroup,
				embedded,
				collectionType,
				mapType,
				arrayType,
				readOnly,
				exchangeOperation,
				mapping
			};

			return pds;
		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Editor classes are loaded on first use and shared across instances. A concurrent first load
	 * resolves to the same Class object.
	 */
	static Class persistenceModifierEditorClass = null;
	static Class nullValueEditorClass = null;
	static Class collectionTypeEditorClass = null;
	static Class mapTypeEditorClass = null;
	static Class arrayTypeEditorClass = null;
	static Class exchangeOperationEditorClass = null;
	static Class mappingEditorClass = null;


	/**
	 * Cache for the EditableField class, filled by the beanClass initializer of the first
	 * instance.
	 */
	static Class editableFieldCache = null;

}
