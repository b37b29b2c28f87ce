package com.norsanor.exception;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.client.JDOUserUtils;
import com.norsanor.ibo.exception.IBOJDODataStoreException;

import java.sql.SQLException;
import java.util.Arrays;

import javax.jdo.JDOException;

import org.junit.jupiter.api.Test;

class ExceptionManagerTest {

    @Test
    void listedIdGivesItsClassWithIdMessageDetailAndNestedCause() {
        SQLException cause = new SQLException("disk full");
        RuntimeException ex = ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#1033]", cause, "insert action");

        assertEquals(IBOJDODataStoreException.class, ex.getClass());
        IBOJDODataStoreException jdo = (IBOJDODataStoreException) ex;
        assertEquals("[IBO#1033]", jdo.getId());
        assertEquals(1033, ExceptionHelper.getExceptionCode(jdo));
        assertTrue(ex.getMessage().startsWith("[IBO#1033] The SQL statement failed."), ex.getMessage());
        assertTrue(ex.getMessage().contains("(insert action)"), ex.getMessage());
        assertSame(cause, jdo.getNestedExceptions()[0]);
        assertSame(cause, ex.getCause());
    }

    @Test
    void nestedCausesCarryTheirCodes() {
        RuntimeException open = ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1044]", "Open transaction found");
        JDOException[] exs = new JDOException[] { (JDOException) open };
        RuntimeException ex = ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1043]", exs, "Active transaction");

        int[] codes = JDOUserUtils.collectAllErrorCodes(ex);
        Arrays.sort(codes);
        assertArrayEquals(new int[] { 1043, 1044 }, codes);
    }

    @Test
    void unknownIdFallsBackToIBOExceptionWithIdAndCause() {
        IllegalStateException cause = new IllegalStateException();
        RuntimeException ex = ExceptionManager.createRuntimeException("IBO", "[IBO#8888]", cause, "some detail");

        assertEquals(IBOException.class, ex.getClass());
        assertEquals("[IBO#8888]", ((IBOException) ex).getId());
        assertEquals("[IBO#8888] (some detail)", ex.getMessage());
        assertSame(cause, ex.getCause());
    }

    @Test
    void exceptionWithoutIdHasNoCodes() {
        IBOException ex = new IBOException("Transaction is not active.");

        assertEquals(0, ex.getErrorCode());
        assertEquals("", ex.getProductCode());
        assertArrayEquals(new int[] { 0 }, JDOUserUtils.collectAllErrorCodes(ex));
    }
}
