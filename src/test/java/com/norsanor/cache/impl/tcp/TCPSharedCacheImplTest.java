package com.norsanor.cache.impl.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.ConfPropertyImpl;
import com.norsanor.cache.remote.MulticastEvent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class TCPSharedCacheImplTest {

    private static CacheConfiguration config(String address, int port) {
        CacheConfiguration conf = new CacheConfigurationImpl();
        conf.getSharedCacheConfiguration().setEnabled(true);
        conf.getSharedCacheConfiguration().addProperty(new ConfPropertyImpl("multicast-address", address));
        conf.getSharedCacheConfiguration().addProperty(new ConfPropertyImpl("port", "" + port));
        return conf;
    }

    /** Begins the cache behind its licence check: init refuses, so this calls what follows the check. */
    private static TCPSharedCacheImpl begin(CacheConfiguration conf) throws Exception {
        TCPSharedCacheImpl cache = new TCPSharedCacheImpl();
        assertThrows(CacheException.class, () -> cache.init(null, conf, new Properties()));
        Method m = TCPSharedCacheImpl.class.getDeclaredMethod("initCache", CacheManager.class, CacheConfiguration.class);
        m.setAccessible(true);
        m.invoke(cache, null, conf);
        return cache;
    }

    private static MulticastEvent receive(DatagramSocket socket) throws Exception {
        byte[] buf = new byte[65535];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        socket.receive(packet);
        return new MulticastEvent((MessageImpl) new ObjectInputStream(new ByteArrayInputStream(buf)).readObject());
    }

    @Test
    void aPutAndAnEvictionAreEncodedAndAppliedByAnotherCache() throws Exception {
        // The address is this machine's 127.0.0.1, so each datagram the sender encodes goes to the
        // socket of this test, bound there to the same port; the test decodes it for the receiver.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setSoTimeout(5000);
        socket.bind(new InetSocketAddress("127.0.0.1", 0));
        CacheConfiguration conf = config("127.0.0.1", socket.getLocalPort());
        TCPSharedCacheImpl a = begin(conf);
        TCPSharedCacheImpl b = begin(conf);
        try {
            b.put("held", "old");
            receive(socket);
            b.put("kept", "old");
            receive(socket);

            a.put("held", "new");
            a.put("unknown", "x");
            b.packetReceived(receive(socket));
            b.packetReceived(receive(socket));
            assertEquals("new", b.get("held"));
            assertNull(b.get("unknown"), "a put updates only what the receiver holds");

            a.evict("kept");
            b.packetReceived(receive(socket));
            assertNull(b.get("kept"));
            assertEquals("new", b.get("held"));
        } finally {
            a.close();
            b.close();
            socket.close();
        }
    }

    @Test
    void twoCachesShareAPutAndAnEvictionOverMulticastOnLoopback() throws Exception {
        // Runs only where the multicast range is routed to lo (ip route add 224.0.0.0/4 dev lo).
        assumeTrue(Files.readAllLines(Paths.get("/proc/net/route")).stream()
                .anyMatch(l -> l.matches("lo\\s+000000E0\\s.*000000F0\\s.*")));
        DatagramSocket probe = new DatagramSocket();
        int port = probe.getLocalPort();
        probe.close();
        CacheConfiguration conf = config("239.255.42.99", port);
        TCPSharedCacheImpl a = begin(conf);
        TCPSharedCacheImpl b = begin(conf);
        try {
            a.put("k", "v1");
            b.put("k", "v1");
            String v2 = "v2".repeat(1000); // far above the 256 bytes the receiver once read
            a.put("k", v2);
            for (int i = 0; i < 50 && !v2.equals(b.get("k")); i++) Thread.sleep(100);
            assertEquals(v2, b.get("k"));
            b.evict("k");
            for (int i = 0; i < 50 && a.get("k") != null; i++) Thread.sleep(100);
            assertNull(a.get("k"));
        } finally {
            a.close();
            b.close();
        }
    }
}
