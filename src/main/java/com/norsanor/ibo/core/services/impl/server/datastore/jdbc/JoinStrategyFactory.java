/*
 * Singleton that picks the join strategy for the configured join style. Each call returns a new
 * strategy instance, and an unknown style or a missing configuration service raises a
 * RuntimeException.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.conf.ConfigurationService;

public final class JoinStrategyFactory
{
    private JoinStrategyFactory()
    {
        super();
    }
    
    public static JoinStrategyFactory getInstance()
    {
        return factory;
    }
    
    /**
     * Created eagerly when the class loads, so getInstance needs no synchronization.
     */
    private static JoinStrategyFactory factory = new JoinStrategyFactory();
    
    public AbstractJoinStrategy getJoinStrategy(ConfigurationService cs)
    {
        if (cs == null)
        {
            throw new RuntimeException("ConfigurationService is null!");
        }
        int joinStyle = cs.getJoinStyle();
        switch (joinStyle)
        {
            case ConfigurationService.JOIN_ANSI:
                return new JoinStrategyAnsi();
                
            case ConfigurationService.JOIN_ANSI_Escape:
                return new JoinStrategyAnsiEscape();
                
            case ConfigurationService.JOIN_CLASSIC:
                return new JoinStrategyClassic();
                
            default:
                // The offending value is included so a bad join style setting can be traced.
                throw new RuntimeException("invalid join strategy: value "+joinStyle);
        }
    }
    
}
