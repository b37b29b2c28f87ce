/*
 * Listens on the configured multicast group and turns each datagram back into a Message under a
 * class filter. Messages from other servers go to the registered listeners. start opens the
 * socket, joins the group and launches one background thread; shutdown closes the socket, which
 * makes the pending receive fail and the thread exit. Callers that register listeners and that
 * thread share the listener set.
 */
package com.norsanor.cache.impl.tcp;

import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.remote.Message;
import com.norsanor.cache.remote.MulticastEvent;
import com.norsanor.cache.remote.MulticastEventListener;
import com.norsanor.cache.remote.ServerEndpoint;
import com.norsanor.cache.remote.ServerOperation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

public class MulticastReceiver implements ServerEndpoint, ServerOperation {
    
	public MulticastReceiver(String serverId, CacheConfiguration conf) {
	    m_serverId = serverId;
	    m_conf = conf;
	    m_mcConf = new MulticastConfiguration(m_conf);
	    
	    if (conf.isLogging()) {
	        D.info( D.CACHE_TCP, "multicast receiver configuration" );
	        D.info( D.CACHE_TCP, "   Server-Id: "+m_serverId );
	        m_mcConf.logConfiguration();
	    }
	        
	}

	public void addMulticastEventListener(MulticastEventListener l) {
	    listeners.add(l);
	}

	public void removeMulticastEventListener(MulticastEventListener l) {
    	listeners.remove(l);
	}

	public void start() {
        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "starting multicast receiver" );

		try {
		    // An IOException here is only logged, and the receiver then has no thread and delivers
		    // nothing.
		    m_socket = new MulticastSocket(m_mcConf.getPort());
	        m_socket.joinGroup(m_mcConf.getInetAddress());
		    
	        ReceiverThread rt = new ReceiverThread(this);
	        rt.start();

		} catch (IOException e) {
			D.warn( D.CACHE_TCP, "Server not started (will be ignored)", e );
		}
	}

    public void stop() {
    }

	public void shutdown() {
	    // Does nothing if start never created a socket.
	    if (m_socket != null) m_socket.close();
    }

	public void resume() {
    }

	
	protected void firePacketReceived(Message m) {
	    MulticastEvent me = new MulticastEvent(m);
	    Set copy;
	    // Dispatch runs over a copy taken under the set's lock, so a listener can add or remove
	    // listeners while it is called without disturbing the iteration.
	    synchronized (listeners) { copy = new HashSet(listeners); }
	    for (Iterator it = copy.iterator(); it.hasNext();) {
            MulticastEventListener mel = (MulticastEventListener) it.next();
            mel.packetReceived(me);
        }
	}
	
	private Set listeners = Collections.synchronizedSet(new HashSet());
	
	private MulticastSocket m_socket;
	
	private String m_serverId;
    private MulticastConfiguration m_mcConf;
	private CacheConfiguration m_conf;

	/**
	 * What a sender puts in a datagram: its message; the holder of a cached object with its
	 * mappings (written as stand-ins), references and datastore id; and the values of persistent
	 * fields, of JDO's field types or a lock's timestamp. No array is longer than a datagram, and
	 * no graph deep enough to overflow the receiver thread's stack.
	 */
	private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
	    "maxarray=65535;maxdepth=100;"
	    + "com.norsanor.cache.impl.tcp.MessageImpl;com.norsanor.cache.impl.tcp.MessagePutObject;"
	    + "com.norsanor.cache.ReferenceHolder;com.norsanor.cache.CollectionHolder;"
	    + "com.norsanor.ibo.cache.impl.JDOSharedCacheObjectHolder;"
	    + "com.norsanor.ibo.mapping.impl.AbstractMapping;com.norsanor.ibo.mapping.impl.AbstractMapping$1;"
	    + "com.norsanor.ibo.core.DatastoreOID;com.norsanor.ibo.core.Int2ObjectMap;"
	    + "java.lang.Object;java.lang.Number;java.lang.Boolean;java.lang.Byte;java.lang.Character;"
	    + "java.lang.Short;java.lang.Integer;java.lang.Long;java.lang.Float;java.lang.Double;"
	    + "java.math.BigDecimal;java.math.BigInteger;java.util.Date;java.util.Locale;java.util.Currency;"
	    + "java.sql.Date;java.sql.Time;java.sql.Timestamp;java.util.Map$Entry;java.util.ArrayList;"
	    + "java.util.HashMap;java.util.HashSet;java.util.Hashtable;java.util.LinkedHashMap;"
	    + "java.util.LinkedHashSet;java.util.LinkedList;java.util.TreeMap;java.util.TreeSet;java.util.Vector");

	/**
	 * MESSAGE_CLASSES, and the classes of the persistent model (a holder names its object's class),
	 * their id classes and the declared types of their fields; anything else is rejected.
	 */
	static ObjectInputFilter.Status checkMessageClass(ObjectInputFilter.FilterInfo info) {
	    // The pattern filter enforces the array and depth limits and allows the listed names; a
	    // class that matches no pattern comes back UNDECIDED and falls through to the checks
	    // below.
	    ObjectInputFilter.Status status = MESSAGE_CLASSES.checkInput(info);
	    Class c = info.serialClass();
	    while (c != null && c.isArray()) c = c.getComponentType();
	    // A call with no class (a plain size or depth check) or a primitive component keeps the
	    // pattern filter's answer.
	    if (status != ObjectInputFilter.Status.UNDECIDED || c == null || c.isPrimitive()) return status;
	    if (PersistenceCapable.class.isAssignableFrom(c)) return ObjectInputFilter.Status.ALLOWED;
	    JDOImplHelper helper = JDOImplHelper.getInstance();
	    // Each undecided class scans every registered JDO class and is allowed if it is that
	    // class's object-id type or one of its field types.
	    for (Iterator it = helper.getRegisteredClasses().iterator(); it.hasNext();) {
	        Class pc = (Class) it.next();
	        Object oid = helper.newObjectIdInstance(pc);
	        if ((oid != null && oid.getClass() == c) || Arrays.asList(helper.getFieldTypes(pc)).contains(c)) {
	            return ObjectInputFilter.Status.ALLOWED;
	        }
	    }
	    return ObjectInputFilter.Status.REJECTED;
	}

	private static class ReceiverThread extends Thread {
	    private final MulticastReceiver receiver;

        private ReceiverThread(MulticastReceiver receiver) {
            this.receiver = receiver;
        }

        public void run() { 
	        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "receiver thread started thread="+this );

	        // One buffer is reused for every packet; its length 65535 matches the filter's
	        // maxarray limit.
	        byte buf[] = new byte[65535];

	        while( true ) {
		        try { 
			        Message msg;

			        DatagramPacket packet = new DatagramPacket(buf, buf.length);
			        receiver.m_socket.receive(packet);
			        // The stream spans the whole buffer rather than just packet.getLength();
			        // readObject reads one object, so the bytes after it are never used.
			        ByteArrayInputStream data = new ByteArrayInputStream(packet.getData());
			        ObjectInputStream objIn = new ObjectInputStream(data);
			        objIn.setObjectInputFilter(MulticastReceiver::checkMessageClass);

			        // A non-Message object fails the cast here and, like any read error, is logged
			        // by the catch below.
			        msg = (Message)objIn.readObject();

			        // process other server messages only
			        if (!msg.getServerId().equals(receiver.m_serverId)) {
			            // Listeners run on this receiver thread, so later datagrams wait in the
			            // socket buffer until they return.
			            receiver.firePacketReceived(msg);
			        }
                } catch( Exception e ) {
                    // After shutdown the blocked receive throws, and only the closed socket ends
                    // the loop; any other failure is logged and receiving goes on.
                    if (receiver.m_socket.isClosed()) break;
                    D.warn( D.CACHE_TCP, "Exception while receiving datagram packet (will be ignored)", e );
                }
	        }

	    }
    }

}
