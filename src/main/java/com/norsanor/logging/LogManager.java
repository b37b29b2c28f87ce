package com.norsanor.logging;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.config.PropertySetter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

import com.norsanor.logging.conf.Debug;
import com.norsanor.logging.conf.Device;
import com.norsanor.logging.conf.Domain;
import com.norsanor.logging.conf.LoggingConfiguration;

/**
 * Applies a logging configuration (the <code>&lt;logging&gt;</code> section of the configuration
 * file) to the registered <code>D</code> classes and to log4j.
 * <ul>
 * <li>enabled: each <code>domain</code> switches its category's public log on (level INFO), each
 * <code>debug/domain</code> switches its category's debug messages on (level DEBUG);</li>
 * <li>not enabled: the categories of these domains are switched off and the devices removed;</li>
 * <li><code>log4j-configuration</code> names a class path resource (or a file) read with log4j's
 * PropertyConfigurator, or its DOMConfigurator when the name ends with ".xml";</li>
 * <li><code>device type="..."</code> names a log4j appender class added to the root logger; its
 * properties set the appender's bean properties as in a log4j properties file: "layout" names the
 * layout class (default PatternLayout), "layout.X" sets the layout's property X.</li>
 * </ul>
 */
public class LogManager {

    private static final String DEVICE_PREFIX = "device:";

    public LogManager() {
    }

    /**
     * Applies the configuration. A log4j configuration or device that cannot be read or made is
     * reported through log4j's own error output; the rest of the configuration is still applied.
     */
    public void applyConfiguration(LoggingConfiguration conf) {
        boolean enabled = conf.isEnabled();
        try {
            if (enabled && conf.getExternalConfigurationResource() != null)
                configureLog4j(conf.getExternalConfigurationResource());
        } catch (LoggingException e) {
            LogLog.error(e.getMessage(), e.getNestedThrowable());
        }

        Device[] devices = conf.getDevices();
        for (int i = 0; i < devices.length; i++) {
            Appender old = Logger.getRootLogger().getAppender(DEVICE_PREFIX + devices[i].getType());
            if (old != null) {
                Logger.getRootLogger().removeAppender(old);
                old.close();
            }
            try {
                if (enabled)
                    Logger.getRootLogger().addAppender(createAppender(devices[i]));
            } catch (LoggingException e) {
                LogLog.error(e.getMessage(), e.getNestedThrowable());
            }
        }

        Domain[] domains = conf.getDomains();
        for (int i = 0; i < domains.length; i++)
            LogHelper.setPublicLog(domains[i].getName(), enabled);
        Debug debug = conf.getDebug();
        if (debug != null) {
            Domain[] debugDomains = debug.getDomains();
            for (int i = 0; i < debugDomains.length; i++)
                LogHelper.setDebug(debugDomains[i].getName(), enabled);
        }
    }

    private void configureLog4j(String resource) throws LoggingException {
        URL url = getClass().getResource(resource.startsWith("/") ? resource : "/" + resource);
        try {
            if (url == null)
                url = new java.io.File(resource).toURI().toURL();
            if (resource.endsWith(".xml"))
                DOMConfigurator.configure(url);
            else
                PropertyConfigurator.configure(url);
        } catch (Exception e) {
            throw new LoggingException("log4j configuration " + resource + " cannot be read", e);
        }
    }

    private Appender createAppender(Device device) throws LoggingException {
        try {
            Properties props = device.getProperties() == null ? new Properties() : device.getProperties();
            Appender appender = (Appender) Class.forName(device.getType()).getDeclaredConstructor().newInstance();
            appender.setName(DEVICE_PREFIX + device.getType());
            if (appender.requiresLayout()) {
                String layoutClass = props.getProperty("layout", PatternLayout.class.getName());
                Layout layout = (Layout) Class.forName(layoutClass).getDeclaredConstructor().newInstance();
                PropertySetter.setProperties(layout, props, "layout.");
                appender.setLayout(layout);
            }
            // sets the bean properties, skipping "layout" and "layout.*", and activates the options
            PropertySetter.setProperties(appender, props, "");
            return appender;
        } catch (Exception e) {
            throw new LoggingException("logging device " + device.getType() + " cannot be created", e);
        }
    }
}
