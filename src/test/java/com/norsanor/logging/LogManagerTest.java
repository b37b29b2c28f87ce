/*
 * Applies logging configurations through LogManager. The first test reads an XML configuration
 * resource and expects per-domain flags on D: SQL publicly logged but not debugged, CORE debugged.
 * It also expects CORE debug messages in the IBO.CORE logger, then applies the same object again
 * with enabled set to false and expects those flags cleared. The second test names a log4j
 * properties resource, given without a leading slash, and expects the level it sets on a logger.
 */
package com.norsanor.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import com.norsanor.ibo.D;
import com.norsanor.logging.conf.LoggingConfiguration;
import com.norsanor.logging.impl.ConfigurationImpl;
import com.norsanor.logging.impl_sx.SAXConfigurationReader;

class LogManagerTest {

    @Test
    void appliesDomainsAndDebugDomainsAndSwitchesThemOffWhenDisabled() throws Exception {
        Class.forName("com.norsanor.ibo.D");
        LoggingConfiguration conf = new SAXConfigurationReader()
                .readConfiguration("/com/norsanor/logging/logging-test.xml");
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);
        Logger logger = Logger.getLogger(D.IBO_CORE);
        logger.addAppender(appender);
        try {
            new LogManager().applyConfiguration(conf);
            assertTrue(D.publicLogIBO_SQL);
            assertFalse(D.debugIBO_SQL);
            assertTrue(D.debugIBO_CORE);
            D.debug(D.IBO_CORE, "core detail");
            assertTrue(out.toString().contains("IBO.CORE core detail"));

            // Only the enabled switch changes, so the flags going false come from disabling, not
            // from different domain settings.
            conf.setEnabled(false);
            new LogManager().applyConfiguration(conf);
            assertFalse(D.publicLogIBO_SQL);
            assertFalse(D.debugIBO_CORE);
        } finally {
            logger.removeAppender(appender);
        }
    }

    @Test
    void readsTheLog4jConfigurationNamedAtTheClassPathRoot() {
        LoggingConfiguration conf = new ConfigurationImpl();
        conf.setEnabled(true);
        conf.setExternalConfigurationResource("logmanager-test.properties");
        new LogManager().applyConfiguration(conf);
        assertEquals(Level.DEBUG, Logger.getLogger("LogManagerTest.root").getLevel());
    }
}
