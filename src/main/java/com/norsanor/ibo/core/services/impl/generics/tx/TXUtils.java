/*
 * Flattens an XA transaction id into one byte array by joining its format id, global transaction
 * id and branch qualifier in that order.
 */
package com.norsanor.ibo.core.services.impl.generics.tx;

import javax.transaction.xa.Xid;

public class TXUtils
{

  public static final byte[] xidToByteArray(Xid xid) {
    // The format id is written as decimal text in the platform default charset, not as four binary
    // bytes; e.g. format id 42 with a 3-byte global id and a 2-byte branch gives 2+3+2 = 7 bytes.
    byte temp1[] = Long.toString(xid.getFormatId()).getBytes();
    byte temp2[] = xid.getGlobalTransactionId();
    byte temp3[] = xid.getBranchQualifier();

    byte result[] = new byte[temp1.length + temp2.length + temp3.length];

    System.arraycopy(temp1, 0, result,            0,               temp1.length);
    System.arraycopy(temp2, 0, result,            temp1.length,    temp2.length);
    System.arraycopy(temp3, 0, result,            temp1.length + temp2.length,    temp3.length);

    return result;
  }
}
