/*
 * Adds file-based load and store on top of the stream-based versions. Each one opens the file,
 * delegates to the stream method, and closes the stream in a finally block even when the delegate
 * throws.
 */
package com.norsanor.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractStorage implements Storage {

  public Node load (File file) throws StorageException {
    try {
      Node result = null;
      InputStream is = new FileInputStream (file);
      try {
        result = load (is);
      } finally {
        is.close ();
      }
      return result;
    } catch (Exception ex) {
      // A StorageException from the stream method passes through unchanged. Anything else,
      // including a failure to open the file, is wrapped with the file name in the message.
      if (ex instanceof StorageException) throw (StorageException)ex;
      throw new StorageException ("Error while loading from file "+file, ex);
    }
  }

  public void store (File file, Node node) throws StorageException {
    try {
      OutputStream os = new FileOutputStream (file);
      try {
        store (os, node);
      } finally {
        os.close ();
      }
    } catch (Exception ex) {
      if (ex instanceof StorageException) throw (StorageException)ex;
      throw new StorageException ("Error while storing to file "+file, ex);
    }
  }
}
