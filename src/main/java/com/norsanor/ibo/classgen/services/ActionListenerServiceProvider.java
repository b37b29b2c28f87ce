/*
 * Fans action events out to the listeners registered with it, and is itself an ActionListener that
 * can be attached to an event source. It is published under a fixed provider name, and listeners
 * are called in registration order.
 */
package com.norsanor.ibo.classgen.services;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActionListenerServiceProvider implements ServiceProvider, ActionListener{

    public static final String SERVICE_PROVIDER_NAME = "ActionListenerServiceProvider";
    
    protected List m_pActionListenerList;

    public String getServiceProviderName() {
        return SERVICE_PROVIDER_NAME;
    }
    
    public void registerActionListener(ActionListener pActionListener){
        // contains compares with equals, so registering the same listener twice keeps one entry,
        // and that listener gets each event only once.
        if( !m_pActionListenerList.contains(pActionListener)){
            m_pActionListenerList.add(pActionListener);
        }
    }
    
    public boolean deregisterActionListener(ActionListener pActionListener){
        // Returns false when the listener was not registered, leaving the list unchanged.
        return m_pActionListenerList.remove(pActionListener);
    }


    public void actionPerformed(ActionEvent pActionEvent) {
        Iterator it = m_pActionListenerList.iterator();
        while( it.hasNext() ){
            Object o = it.next();
            if( o instanceof ActionListener ){
                ((ActionListener)o).actionPerformed(pActionEvent);
            }
        }
    }
    
    public ActionListenerServiceProvider(){
        m_pActionListenerList = new LinkedList();
    }
}
