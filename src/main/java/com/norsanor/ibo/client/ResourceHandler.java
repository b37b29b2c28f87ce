/*
 * Declares a single init hook taking a naming service and factory properties.
 */
package com.norsanor.ibo.client;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

public interface ResourceHandler  {

    public void init(NamingService namingService, FactoryProperties props);

}
