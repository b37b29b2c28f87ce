/*
 * Turns a Throwable into a TreeEntry tree for display. Each node shows the exception's class and
 * message, and its children are the nested causes found by type-specific accessors. A
 * "StackTrace:" node with one child per frame can be added as well. The whole tree is built
 * recursively in the constructor.
 */
package com.norsanor.ui.swing;

import com.norsanor.ui.ImageLoader;
import com.norsanor.util.GenericError;
import com.norsanor.util.GenericException;
import com.norsanor.util.GenericRuntimeException;
import com.norsanor.xml.XMLParseException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ErrorTreeNode implements TreeEntry {
    private Throwable m_throwable;
    private List m_children;
    private String m_msg;

    /**
     * Used for the stack-trace heading and frame lines; these nodes hold no throwable and start
     * with no children.
     */
    private ErrorTreeNode(String msg) {
        m_msg = msg;
        m_children = new ArrayList();
    }

    public ErrorTreeNode(Throwable throwable) {
        this(throwable, false);
    }

    /**
     * Exactly one branch applies, checked in this order. An XMLParseException gets its errors and
     * then its fatal errors as children, a Generic* type gets its nested throwable, and a
     * RuntimeException gets its cause. Any other type, such as a plain checked exception, gets no
     * cause child. Each child is built with the same printStackTrace flag, so traces appear at
     * every level.
     */
    public ErrorTreeNode(Throwable throwable, boolean printStackTrace) {
        m_throwable = throwable;
        m_children = new ArrayList();

        if (throwable instanceof XMLParseException) {
            XMLParseException ex = (XMLParseException) throwable;

            List errors = ex.getErrors();
            for (int i = 0; i < errors.size(); i++) {
                m_children.add(new ErrorTreeNode((Throwable) errors.get(i), printStackTrace));
            }

            List fatalErrors = ex.getFatalErrors();
            for (int i = 0; i < fatalErrors.size(); i++) {
                m_children.add(new ErrorTreeNode((Throwable) fatalErrors.get(i), printStackTrace));
            }
        } else if (throwable instanceof GenericException) {
            Throwable nested = ((GenericException) throwable).getNestedThrowable();
            if (nested != null) {
                m_children.add(new ErrorTreeNode(nested, printStackTrace));
            }
        } else if (throwable instanceof GenericRuntimeException) {
            Throwable nested = ((GenericRuntimeException) throwable).getNestedThrowable();
            if (nested != null) {
                m_children.add(new ErrorTreeNode(nested, printStackTrace));
            }
        } else if (throwable instanceof GenericError) {
            Throwable nested = ((GenericError) throwable).getNestedThrowable();
            if (nested != null) {
                m_children.add(new ErrorTreeNode(nested, printStackTrace));
            }
        } else if (throwable instanceof RuntimeException) {
            Throwable nested = ((RuntimeException) throwable).getCause();
            if (nested != null) {
                m_children.add(new ErrorTreeNode(nested, printStackTrace));
            }
        }

        // The trace node is added after the cause nodes, so it is always the last child.
        if (printStackTrace) {
            m_children.add(getAllStackTraces(throwable));
        }
    }

    /**
     * Each frame becomes a message node with the class name, method name and line number, ending
     * in a newline. The line number is negative when a frame has no line information.
     */
    private ErrorTreeNode getAllStackTraces(Throwable throwable) {
        ErrorTreeNode causeNode = new ErrorTreeNode("StackTrace:");
        StackTraceElement[] stackTraces = throwable.getStackTrace();
        for (int i = 0; i < stackTraces.length; i++) {
            causeNode.getChildren().add(
                    new ErrorTreeNode(stackTraces[i].getClassName() + " " + stackTraces[i].getMethodName() + " "
                            + stackTraces[i].getLineNumber() + "\n"));
        }
        return causeNode;
    }

    /**
     * For a throwable node the text is the class name, a colon and the message, with a null
     * message printed as "null", for example "java.lang.IllegalStateException: null". The m_msg
     * and "Unknown" cases serve nodes built without a throwable.
     */
    public String getDisplayText() {
        if (m_throwable != null) {
            String message = m_throwable.getClass().getName() + ": " + m_throwable.getMessage();
            if (message != null)
                return message;
        }
        if (m_msg != null) {
            return m_msg;
        }
        return "Unknown";
    }

    /**
     * Every node returns the same icon, loaded on each call through ImageLoader.
     */
    public Icon getDisplayIcon() {
        // The class serves as the base for loading the icon resource.
        return ImageLoader.getImage("com/norsanor/ui/icons/error16.gif", ErrorTreeNode.class);
    }

    public List getChildren() {
        return m_children;
    }

    public String toString() {
        return getDisplayText();
    }
}
