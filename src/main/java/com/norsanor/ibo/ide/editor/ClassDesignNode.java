/*
 * Represents one persistent class as a tree entry whose children are field nodes for its declared
 * fields, with fields whose names start with "jdo" left out. A node built from a resolved
 * ClassInfo gets a class icon and may carry a " (PC)" suffix. A node built from a bare name has no
 * ClassInfo, shows an error icon and has no children. Nodes order by full class name.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.dev.ClassInfo;
import com.norsanor.dev.FieldInfo;
import com.norsanor.ibo.ide.D;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.TreeEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class ClassDesignNode implements TreeEntry, Comparable {

    private ClassInfo m_classInfo;
    /**
     * Comes from the ClassInfo or is given directly; it is both the sort key and the key the
     * editor uses to look the class up in the JDO root.
     */
    private String m_fullClassName;
    private List m_fieldNodes;

    public ClassDesignNode(ClassInfo newClassInfo, boolean enableSorting) {
        m_fieldNodes = new ArrayList();
        m_classInfo = newClassInfo;
        m_fullClassName = m_classInfo.getName();
        FieldInfo[] fields = m_classInfo.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {

            // Skip internal fields prefixed with "jdo"
            if (!fields[i].getName().startsWith("jdo")) {
                this.m_fieldNodes.add(new FieldDesignNode(this, fields[i]));
            }
        }
        // Sorts the fields by their own natural ordering.
        if (enableSorting) {
            Collections.sort(this.m_fieldNodes);
        }
    }

    public ClassDesignNode(ClassInfo newClassInfo) {
        this(newClassInfo, false);
    }

    /**
     * Used for classes that could not be resolved; m_classInfo stays null, so the node shows the
     * error icon, the plain name and an empty child list.
     */
    public ClassDesignNode(String fullClassName) {
        m_fullClassName = fullClassName;
        m_fieldNodes = new ArrayList();
    }

    public String getDisplayText() {
        try {
            // For example "com.acme.Order" becomes "com.acme.Order (PC)"; if the check throws
            // ClassNotFoundException, the plain name is returned instead.
            if (m_classInfo != null && m_classInfo.implementsInterface("javax.jdo.spi.PersistenceCapable"))
                return getFullClassName() + " (PC)";
        } catch (ClassNotFoundException e) {
            if (D.debugIBO_IDE) {
                D.debug(
                    D.IBO_IDE,
                    "[" + getClass().getName() + "] Error while check if PC implementation in ClassDesignNode",
                    e);
            }

        }

        return getFullClassName();
    }

    public Icon getDisplayIcon() {
        if (m_classInfo != null)
            return ImageLoader.getImage("com/norsanor/ui/icons/class16.gif");

        else
            return ImageLoader.getImage("com/norsanor/ibo/ide/editor/resources/error16.gif");
    }

    public List getChildren() {
        return m_fieldNodes;
    }

    public String getFullClassName() {
        return m_fullClassName;
    }

    /**
     * Any non-ClassDesignNode argument gets -1, so this node ranks before it.
     */
    public int compareTo(Object o) {
        if (o instanceof ClassDesignNode) {
            return m_fullClassName.compareTo(((ClassDesignNode) o).getFullClassName());
        } else
            return -1;
    }
}
