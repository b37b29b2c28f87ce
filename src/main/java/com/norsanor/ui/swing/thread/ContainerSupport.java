/*
 * Lets an implementing object be given a container object and return it later.
 */
package com.norsanor.ui.swing.thread;

public interface ContainerSupport
{
    void setContainer(Object container);
    Object getContainer();
}
