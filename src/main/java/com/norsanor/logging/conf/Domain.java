/*
 * A named logging domain with a settable root value, serializable.
 */
package com.norsanor.logging.conf;

import java.io.Serializable;

public interface Domain extends Serializable {
    public String getName();

    public void setRoot(String root);

    public String getRoot();
}
