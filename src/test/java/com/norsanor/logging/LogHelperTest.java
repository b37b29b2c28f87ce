/*
 * Turns debug on and off for the IBO.CONF domain via LogHelper and checks that the static flag
 * D.debugIBO_CONF follows, and that while it is on a D.debug message reaches the domain's logger
 * under that category name.
 */
package com.norsanor.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import com.norsanor.ibo.D;

class LogHelperTest {

    @Test
    void setDebugSwitchesFlagAndMessagesAppear() throws Exception {
        Class.forName("com.norsanor.ibo.D");
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);
        Logger logger = LogHelper.getLogger(D.IBO_CONF);
        logger.addAppender(appender);
        try {
            LogHelper.setDebug(D.IBO_CONF, true);
            assertTrue(D.debugIBO_CONF);
            if (D.debugIBO_CONF)
                D.debug(D.IBO_CONF, "sequence 100");
            assertTrue(out.toString().contains("IBO.CONF sequence 100"));

            LogHelper.setDebug(D.IBO_CONF, false);
            assertFalse(D.debugIBO_CONF);
        } finally {
            // The appender is removed even on failure, so output from later tests does not pile
            // into this writer.
            logger.removeAppender(appender);
        }
    }
}
