/*
 * Serializes each Message and sends it as one datagram to the configured multicast group and port.
 * start must run before any send. If start failed, its IOException is kept and attached as the
 * cause when a send is attempted.
 */
package com.norsanor.cache.impl.tcp;

import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.remote.ClientEndpoint;
import com.norsanor.cache.remote.Message;
import com.norsanor.cache.remote.ServerOperation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

public class MulticastSender implements ServerOperation, ClientEndpoint {
    
	public MulticastSender(CacheConfiguration conf) {
	    m_conf = conf;
	    m_mcConf = new MulticastConfiguration(m_conf);
	    
	    if (conf.isLogging()) {
	        D.info( D.CACHE_TCP, "multicast sender configuration" );
	        m_mcConf.logConfiguration();
	    }
	}

	public void start() {
        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "starting multicast sender" );
	    try {
            m_socket = new MulticastSocket(m_mcConf.getPort());
        } catch (IOException e) {
            // Kept so that sendMessage can report why there is no socket instead of failing
            // without a cause.
            m_startError = e;
            e.printStackTrace();
        }
	}

	
	public void stop() {
    }

	
	public void shutdown() {
	    if (m_socket != null) m_socket.close();
    }

	
	public void resume() {
    }

	public void sendMessage(Message m) throws Exception {

        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "sending message: "+m );

        // The message is serialized before the socket check, so a non-serializable value fails
        // first with its own exception.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
	    ObjectOutputStream objOut = new ObjectOutputStream(data);
	    objOut.writeObject(m);
	    objOut.flush();
	    objOut.close();
	    byte buf[] = data.toByteArray();

	    DatagramPacket pack = new DatagramPacket(buf, buf.length, m_mcConf.getInetAddress(), m_mcConf.getPort());
	    if (m_socket == null) throw new IOException("multicast socket could not be opened", m_startError);
	    m_socket.send(pack);
	}
	
	/**
	 * The wait flag has no effect, and the send is the same as in the one-argument form.
	 */
	public void sendMessage(Message m, boolean wait) throws Exception {
	    sendMessage(m);
	}
	
	private MulticastSocket m_socket;
	private IOException m_startError;
	
    private MulticastConfiguration m_mcConf;
    private CacheConfiguration m_conf;

}
