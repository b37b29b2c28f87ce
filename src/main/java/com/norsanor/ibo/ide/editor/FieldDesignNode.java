/*
 * Represents one field of a class as an entry in a design tree, shown by field name with a field
 * icon fetched from the "icon_provider" provider. The constructor captures the name and, when its
 * class can be loaded, the field type from the FieldInfo. It also keeps a link back to the owning
 * class node. Nodes compare by field name, and toString shows the type name or "?" before the
 * field name.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.dev.ClassInfo;
import com.norsanor.dev.FieldInfo;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.ui.swing.TreeEntry;

import java.util.List;

import javax.swing.Icon;

public class FieldDesignNode implements TreeEntry, Comparable {

	private ClassInfo type;
	private FieldInfo fieldInfo;
	private String fieldName;
	private ClassDesignNode classNode;
	private Icon icon;

	public FieldDesignNode(ClassDesignNode classNode, FieldInfo fi) {
		this.fieldInfo = fi;
		this.fieldName = fieldInfo.getName();
		this.classNode = classNode;
		try {
			// Loading the type can fail when the field's class is unavailable. The node is still
			// built with a null type, which toString later shows as "?".
			type = fieldInfo.getType();
		} catch (ClassNotFoundException e) {
			type = null;
		}
		fieldInfo.getModifiers();
	}

	/**
	 * @see com.norsanor.ui.swing.TreeEntry#getDisplayText()
	 */
	public String getDisplayText() {
		return getFieldName();
	}

	/**
	 * @see com.norsanor.ui.swing.TreeEntry#getDisplayIcon()
	 */
	public Icon getDisplayIcon() {
		// The icon is fetched lazily and cached after the first success. If the provider lookup
		// fails, icon stays null and the next call tries again.
		if (icon == null) {
			try {
				IconProvider provider = (IconProvider) ProviderManagerFactory.getProviderManager()
					.getProvider("icon_provider");
				icon = provider.getIcon("FIELD_ICON");
			} catch (ProviderException e) {
				return icon;
			}
		}
		return icon;
	}

	/**
	 * @see com.norsanor.ui.swing.TreeEntry#getChildren()
	 */
	public List getChildren() {
		return null;
	}

	/**
	 * Returns the classNode.
	 * @return ClassDesignNode
	 */
	public ClassDesignNode getClassNode() {
		return classNode;
	}

	/**
	 * Returns the fieldName.
	 * @return String
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Returns the fieldInfo.
	 * @return FieldInfo
	 */
	public FieldInfo getFieldInfo() {
		return fieldInfo;
	}

	public int compareTo(Object o) {
		if (o instanceof FieldDesignNode) {
			return fieldName.compareTo(((FieldDesignNode) o).getFieldName());
		} else {
			// Any object that is not a FieldDesignNode makes this node sort first.
			return -1;
		}
	}

	public String toString() {
		// With a null type and field "count", this yields "? .count".
		return (type != null ? type.getName() : "?") + " ." + fieldInfo.getName();
	}
}
