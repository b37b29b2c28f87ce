/*
 * Keeps a domain's name, fixed at construction, and a root value that may be changed later or left
 * null.
 */
package com.norsanor.logging.impl;

import com.norsanor.logging.conf.Domain;

public class DomainImpl implements Domain {
    public DomainImpl(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public void setRoot(String root) {
        m_root = root;
    }

    public String getRoot() {
        return m_root;
    }

    private static final long serialVersionUID = 4248536905025437704L;
    private String m_name;
    private String m_root;
}
