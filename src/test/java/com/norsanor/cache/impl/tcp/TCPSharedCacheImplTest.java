package com.norsanor.cache.impl.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.CacheManagerImpl;
import com.norsanor.cache.impl.ConfPropertyImpl;
import com.norsanor.cache.remote.Message;
import com.norsanor.ibo.e2e.E2E;
import com.norsanor.ibo.e2e.model.Customer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jdo.PersistenceManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class TCPSharedCacheImplTest {

    @Test
    void aCommitInOneVmReachesAnotherWithoutASelectAndAnEvictionStaysInItsVm() throws Exception {
        // Runs only where the multicast range is routed to lo (ip route add 224.0.0.0/4 dev lo).
        assumeTrue(Files.readAllLines(Paths.get("/proc/net/route")).stream()
                .anyMatch(l -> l.matches("lo\\s+000000E0\\s.*000000F0\\s.*")));
        DatagramSocket probe = new DatagramSocket();
        int port = probe.getLocalPort();
        probe.close();
        // Each answer: the customer's name and city as the runtime gives them, its SELECTs, and the
        // name in the VM's own database.
        Process a = vm("a", port);
        Process b = null;
        try {
            assertEquals("ready", answer(a)); // A enhances the model before B starts
            b = vm("b", port);
            assertEquals("ready", answer(b));
            assertEquals("Ann Oslo 2 Ann", ask(b, "read"));
            assertEquals("Changed Oslo 2 Changed", ask(a, "set Changed"));
            assertEquals("Changed Oslo 0 Ann", until(b, "Changed"));
            assertEquals("evicted", ask(a, "evict"));
            assertEquals("Again Oslo 2 Again", ask(a, "set Again"));
            // B still holds the object, so A's put reaches it; had the eviction crossed, B would read
            // its database
            assertEquals("Again Oslo 0 Ann", until(b, "Again"));
        } finally {
            a.destroy();
            if (b != null) {
                b.destroy();
            }
        }
    }

    @Test
    void aPutHoldingAClassNoSenderWritesIsDroppedWhileTheNextPutArrives() throws Exception {
        assumeTrue(Files.readAllLines(Paths.get("/proc/net/route")).stream()
                .anyMatch(l -> l.matches("lo\\s+000000E0\\s.*000000F0\\s.*")));
        DatagramSocket probe = new DatagramSocket();
        CacheConfigurationImpl conf = new CacheConfigurationImpl();
        conf.getSharedCacheConfiguration().addProperty(new ConfPropertyImpl("multicast-address", "239.255.42.99"));
        conf.getSharedCacheConfiguration().addProperty(new ConfPropertyImpl("port", "" + probe.getLocalPort()));
        probe.close();
        MulticastReceiver receiver = new MulticastReceiver("receiver", conf);
        BlockingQueue<Object> values = new LinkedBlockingQueue<>();
        receiver.addMulticastEventListener(e -> values.add(((MessagePutObject) e.getMessage()).getValue()));
        receiver.start();
        MulticastSender sender = new MulticastSender(conf);
        sender.start();
        try {
            sender.sendMessage(new MessagePutObject(Message.MSG_PUT_OBJECT, "sender", "key", UUID.randomUUID()));
            sender.sendMessage(new MessagePutObject(Message.MSG_PUT_OBJECT, "sender", "key", 7));
            assertEquals(7, values.poll(5, TimeUnit.SECONDS));
        } finally {
            sender.shutdown();
            receiver.shutdown();
        }
    }

    /**
     * A VM whose ibo-config.xml names its own Derby database (in its memory) and the TCP shared cache
     * on a group of this machine.
     */
    private static Process vm(String name, int port) throws Exception {
        String url = "jdbc:derby:memory:" + name + ";create=true";
        Path config = Files.createDirectories(Paths.get("target", "vm-" + name)).toAbsolutePath();
        Files.writeString(config.resolve("ibo-config.xml"), "<ibo><node name=\"resource-entry\">"
                + "<entry key=\"type\" value=\"jdbc\"/><entry key=\"url\" value=\"" + url + "\"/>"
                + "<entry key=\"driver-name\" value=\"org.apache.derby.jdbc.EmbeddedDriver\"/></node>"
                + "<cache><shared-cache enabled=\"true\">"
                + "<cache-impl-class>com.norsanor.cache.impl.tcp.TCPSharedCacheImpl</cache-impl-class>"
                + "<config-property name=\"multicast-address\" value=\"239.255.42.99\"/>"
                + "<config-property name=\"port\" value=\"" + port + "\"/></shared-cache></cache></ibo>");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classPath = config + File.pathSeparator + System.getProperty("java.class.path");
        return new ProcessBuilder(java, "-Dibo.e2e.url=" + url, "-cp", classPath, TCPSharedCacheImplTest.class.getName())
                .directory(config.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    private static String ask(Process vm, String line) throws Exception {
        vm.outputWriter().write(line + "\n");
        vm.outputWriter().flush();
        return answer(vm);
    }

    private static String answer(Process vm) throws Exception {
        String line;
        while ((line = vm.inputReader().readLine()) != null && !line.startsWith("= ")) {
        }
        return line == null ? null : line.substring(2);
    }

    /** Looks until the name is the expected one: the group delivers a put asynchronously. */
    private static String until(Process vm, String name) throws Exception {
        String read = ask(vm, "look");
        for (int i = 0; i < 50 && read != null && !read.startsWith(name + " "); i++) {
            Thread.sleep(100);
            read = ask(vm, "look");
        }
        return read;
    }

    /**
     * One VM of the test: its own Derby database, where the runtime stores Ann while its TCP shared
     * cache (ibo-config.xml) refuses for want of a licence; then that cache is begun behind its check.
     * Each line of stdin is run and answered after "= ": read, look (read and roll back),
     * set NAME (a committed change) and evict (through the factory's DataStoreCache).
     */
    public static void main(String[] args) throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            System.exit(1); // the cache's receiver thread would keep the VM alive
        });
        E2E fx = new E2E("com.norsanor.ibo.option.Logging", "true");
        Object oid = fx.persist(E2E.ann());
        CacheManagerImpl cacheManager = (CacheManagerImpl) fx.pmf.getDataStoreCache();
        Field shared = CacheManagerImpl.class.getDeclaredField("m_sharedCache");
        shared.setAccessible(true);
        shared.set(cacheManager, begin(cacheManager, fx.pmf.getConfigurationService().getCacheConfiguration()));
        StringWriter sql = new StringWriter();
        Logger.getLogger("IBO.SQL").addAppender(new WriterAppender(new PatternLayout("%m%n"), sql));
        System.out.println("= ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            if (line.equals("evict")) {
                fx.pmf.getDataStoreCache().evict(oid);
                System.out.println("= evicted");
                continue;
            }
            sql.getBuffer().setLength(0);
            PersistenceManager pm = fx.pm();
            pm.currentTransaction().begin();
            Customer ann = (Customer) pm.getObjectById(oid, false);
            if (line.startsWith("set ")) {
                ann.setName(line.substring(4));
            }
            String read = ann.getName() + " " + ann.getAddress().getCity();
            if (line.equals("look")) {
                pm.currentTransaction().rollback(); // a commit puts what the manager read into the shared cache
            } else {
                pm.currentTransaction().commit();
            }
            pm.close();
            System.out.println("= " + read + " " + sql.toString().lines().filter(l -> l.toUpperCase().contains("SELECT ")).count() + " " + fx.rows("SELECT FNAME FROM TCUSTOMER").get(0));
        }
    }

    /** What CacheManagerImpl.getSharedCache gets from init once its licence check passes. */
    private static TCPSharedCacheImpl begin(CacheManager manager, CacheConfiguration conf) throws Exception {
        TCPSharedCacheImpl cache = new TCPSharedCacheImpl();
        assertThrows(CacheException.class, () -> cache.init(manager, conf, new Properties()));
        Method m = TCPSharedCacheImpl.class.getDeclaredMethod("initCache", CacheManager.class, CacheConfiguration.class);
        m.setAccessible(true);
        m.invoke(cache, manager, conf);
        return cache;
    }
}
