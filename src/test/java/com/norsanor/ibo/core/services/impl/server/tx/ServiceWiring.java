package com.norsanor.ibo.core.services.impl.server.tx;

import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.XidImpl;
import com.norsanor.ibo.core.services.AbstractNamingService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.impl.server.lock.LockManagerImpl;
import com.norsanor.ibo.core.services.impl.server.rm.ResourceManagerImpl;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.xa.Xid;

/**
 * Test wiring: the managers registered in context 2 in the order FactoryNamingService uses, the
 * Derby pool bound the way the factory binds a connection URL, and client contexts (context 1)
 * with their own Xid and transaction service.
 */
public class ServiceWiring extends AbstractNamingService {

  public static final String RESOURCE = "jdbc/SJDO_DEFAULT";

  private Map services = new HashMap();
  private Xid xid;

  private ServiceWiring(int context, NamingService delegate, Xid xid) {
    super(context, delegate);
    this.xid = xid;
  }

  public static ServiceWiring factory(ConfigurationServiceImpl cs, FactoryProperties fp, IntelliBOPoolConfiguration pool) {
    ServiceWiring f = new ServiceWiring(CONTEXT_FACTORY, null, null);
    f.registerService(CONTEXT_FACTORY, "MANAGER_CONFIG", cs);
    Service s = new TransactionManagerImpl();
    s.init(f);
    f.registerService(CONTEXT_FACTORY, "MANAGER_TRANSACTION", s);
    s = new LockManagerImpl();
    s.init(f);
    f.registerService(CONTEXT_FACTORY, "MANAGER_LOCK", s);
    s = new ResourceManagerImpl();
    s.init(f);
    f.registerService(CONTEXT_FACTORY, "MANAGER_RESOURCE", s);
    if (fp != null)
      ((ResourceManager) s).bindResource(RESOURCE, fp, pool);
    return f;
  }

  /** Connection settings as the factory passes them for ConnectionURL/ConnectionDriverName. */
  public static FactoryProperties derby(String db) {
    FactoryProperties fp = new FactoryProperties();
    fp.setJdbcUrl("jdbc:derby:memory:" + db + ";create=true");
    fp.setJdbcDriverName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
    fp.setCloneNTXConnectionOnDemand(true);
    return fp;
  }

  public ServiceWiring client() {
    ServiceWiring c = new ServiceWiring(CONTEXT_CLIENT, this, new XidImpl());
    Service ts = new TransactionServiceImpl();
    ts.init(c);
    c.registerService(CONTEXT_CLIENT, "SERVICE_TRANSACTION", ts);
    return c;
  }

  public ResourceManager rm() {
    return (ResourceManager) getService("MANAGER_RESOURCE");
  }

  public TransactionServiceImpl ts() {
    return (TransactionServiceImpl) getService("SERVICE_TRANSACTION");
  }

  protected Map getServiceMap() {
    return services;
  }

  public Xid getXid() {
    return xid;
  }
}
