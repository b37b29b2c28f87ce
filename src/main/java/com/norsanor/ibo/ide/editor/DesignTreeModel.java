/*
 * Builds the tree model for the design editor: a hidden root node with one ClassDesignNode for
 * each class name in the JDO root. Each name is resolved through the ClassInfoProvider. Names that
 * fail to resolve become name-only nodes, so every listed class still appears in the tree. When
 * sorting is on, both the class nodes and each class's field nodes are ordered.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.dev.ClassInfo;
import com.norsanor.dev.ClassInfoProvider;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.ui.swing.TreeEntry;
import com.norsanor.ui.swing.TreeEntryTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class DesignTreeModel extends TreeEntryTreeModel {

    public DesignTreeModel(JDORoot jdoRoot, ClassInfoProvider classInfoProvider) {
        super(new DesignRootNode(jdoRoot, classInfoProvider));
    }
    
    public DesignTreeModel(JDORoot jdoRoot, ClassInfoProvider classInfoProvider, boolean enableSorting) {
        super(new DesignRootNode(jdoRoot, classInfoProvider, enableSorting));
    }

    private static class DesignRootNode implements TreeEntry {

        private List classNodes;

        /**
         * Nodes are added in the order getAllClassNames returns them, unless sorting is enabled.
         */
        public DesignRootNode(JDORoot jdoRoot, ClassInfoProvider classInfoProvider, boolean enableSorting) {
            this.classNodes = new ArrayList();

            String[] classNames = jdoRoot.getAllClassNames();
            for (int i = 0; i < classNames.length; i++) {
                try {
                    ClassInfo classInfo = classInfoProvider.getClassInfo(classNames[i]);
                    classNodes.add(new ClassDesignNode(classInfo, enableSorting));
                } catch (ClassNotFoundException ex) {
                    // A missing class falls back to a node that holds only its name.
                    classNodes.add(new ClassDesignNode(classNames[i]));
                }
            }
            if (enableSorting) {
                // Orders the nodes by full class name through ClassDesignNode.compareTo.
                Collections.sort(classNodes);
            }
        }

        public DesignRootNode(JDORoot jdoRoot, ClassInfoProvider classInfoProvider) {
            this(jdoRoot, classInfoProvider, false);
        }

        /**
         * Returns the class name of this node; the editor keeps the root hidden.
         */
        public String getDisplayText() {
            return getClass().getName();
        }

        public Icon getDisplayIcon() {
            return null;
        }

        public List getChildren() {
            return classNodes;
        }
    }
}
