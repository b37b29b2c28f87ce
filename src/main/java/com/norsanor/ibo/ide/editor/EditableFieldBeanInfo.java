/*
 * Supplies the JavaBeans property descriptors that let a property sheet edit an EditableField.
 * Each descriptor is resolved against EditableField's accessors and given a localized display
 * name. The jdo-group and ibo-group properties carry a prefix, and some properties get a dedicated
 * editor. Any introspection failure yields null instead of a partial array.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.editor.editors.ArrayTypePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.CollectionTypePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.ExchangeOperationPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.MapTypePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.MappingPropertyEditor;
import com.norsanor.ibo.ide.editor.editors.NullValuePropertyEditor;
import com.norsanor.ibo.ide.editor.editors.PersistenceModifierPropertyEditor;
import com.norsanor.util.Strings;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for EditableField. It follows the same pattern as EditableClassBeanInfo: prefixed
 * localized display names.
 */
public class EditableFieldBeanInfo extends SimpleBeanInfo {

	/**
	 * Prefix for the jdo-group properties: persistence modifier, primary key, null value, fetch
	 * group, embedded, collection, map and array.
	 */
	public final static String JDO_PREFIX = "[jdo] ";

	/**
	 * Prefix for the ibo-group properties: readOnly, exchangeOperation and mapping.
	 */
	public final static String IBO_PREFIX = "[ibo] ";

	/**
	 * Class whose accessors each descriptor must find, or IntrospectionException is thrown.
	 */
	private Class beanClass = EditableField.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The variable name differs from the property it describes, "specified". It is the
			// only descriptor given no group prefix.
			PropertyDescriptor hasDescription = new PropertyDescriptor("specified", beanClass);
			hasDescription.setDisplayName(Strings.getString(getClass(), "text.specified"));
			// The preferred flag marks this property as one of particular interest to tools that
			// show a shorter property list.
			hasDescription.setPreferred(true);

			PropertyDescriptor persistenceModifier =
				new PropertyDescriptor("persistenceModifier", beanClass);
			persistenceModifier.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.persistenceModifier"));
			persistenceModifier.setPropertyEditorClass(PersistenceModifierPropertyEditor.class);

			PropertyDescriptor primaryKey = new PropertyDescriptor("primaryKey", beanClass);
			primaryKey.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.primaryKey"));

			PropertyDescriptor nullValue = new PropertyDescriptor("nullValue", beanClass);
			nullValue.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.nullValue"));
			nullValue.setPropertyEditorClass(NullValuePropertyEditor.class);

			PropertyDescriptor defaultFetchGroup =
				new PropertyDescriptor("defaultFetchGroup", beanClass);
			defaultFetchGroup.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.defaultFetchGroup"));

			PropertyDescriptor embedded = new PropertyDescriptor("embedded", beanClass);
			embedded.setDisplayName(JDO_PREFIX + Strings.getString(getClass(), "text.embedded"));

			// The property name is "collection", so EditableField must offer getCollection or
			// isCollection plus setCollection. The same pattern applies to "map" and "array"
			// below.
			PropertyDescriptor collectionType =
				new PropertyDescriptor("collection", beanClass);
			collectionType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.collection"));
			collectionType.setPropertyEditorClass(CollectionTypePropertyEditor.class);

			PropertyDescriptor mapType =
				new PropertyDescriptor("map", beanClass);
			mapType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.map"));
			mapType.setPropertyEditorClass(MapTypePropertyEditor.class);


			PropertyDescriptor arrayType =
				new PropertyDescriptor("array", beanClass);
			arrayType.setDisplayName(
				JDO_PREFIX + Strings.getString(getClass(), "text.array"));
			arrayType.setPropertyEditorClass(ArrayTypePropertyEditor.class);


			PropertyDescriptor readOnly =
				new PropertyDescriptor("readOnly", beanClass);
			readOnly.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.readOnly"));

			PropertyDescriptor exchangeOperation =
				new PropertyDescriptor("exchangeOperation", beanClass);
			exchangeOperation.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.exchangeOperation"));
			exchangeOperation.setPropertyEditorClass(ExchangeOperationPropertyEditor.class);

			// The mapping property gets its own editor, so choosing a mapping is done through
			// MappingPropertyEditor rather than a default editor for its type.
			PropertyDescriptor mapping =
				new PropertyDescriptor("mapping", beanClass);
			mapping.setDisplayName(
				IBO_PREFIX + Strings.getString(getClass(), "text.mapping"));
			mapping.setPropertyEditorClass(MappingPropertyEditor.class);

			// The array lists the descriptors in the same order they were built, with "specified"
			// first.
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
			// Null makes the BeanInfo caller fall back to automatic introspection, dropping all
			// custom names and editors.
			e.printStackTrace();
			return null;
		}
	}
}
