package com.norsanor.ibo.verifier.tests;

/**
 * All tests, which implement this test involve The IBORC. Tests which not implement this
 * interface only involve the repository metadata.
 */
public interface StrictTest {
}
