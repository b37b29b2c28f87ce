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
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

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
	    if (m_socket != null) m_socket.close();
    }

	public void resume() {
    }

	
	protected void firePacketReceived(Message m) {
	    MulticastEvent me = new MulticastEvent(m);
	    Set copy;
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

	private static class ReceiverThread extends Thread {
	    private final MulticastReceiver receiver;

        private ReceiverThread(MulticastReceiver receiver) {
            this.receiver = receiver;
        }

        public void run() { 
	        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "receiver thread started thread="+this );

	        byte buf[] = new byte[65535];

	        while( true ) {
		        try { 
			        Message msg;

			        DatagramPacket packet = new DatagramPacket(buf, buf.length);
			        receiver.m_socket.receive(packet);
			        ByteArrayInputStream data = new ByteArrayInputStream(packet.getData());
			        ObjectInputStream objIn = new ObjectInputStream(data);

			        msg = (Message)objIn.readObject();

			        // process other server messages only
			        if (!msg.getServerId().equals(receiver.m_serverId)) {
			            receiver.firePacketReceived(msg);
			        }
                } catch( Exception e ) {
                    if (receiver.m_socket.isClosed()) break;
                    D.warn( D.CACHE_TCP, "Exception while receiving datagram packet (will be ignored)", e );
                }
	        }

	    }
    }

}
