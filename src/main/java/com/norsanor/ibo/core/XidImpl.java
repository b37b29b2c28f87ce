/*
 * Builds XA transaction ids from a per-instance uuid made of the current time and a shared
 * counter. gtrid and bqual both hold the bytes of that uuid in hex. Two ids are equal when their
 * uuids match. toString writes a pipe-separated text form that fromString parses back into an
 * equal instance with the same hash value. A single shared instance with zero ids stands for the
 * no-transaction case.
 */
package com.norsanor.ibo.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.transaction.xa.Xid;

/**
 * Own implementation of Xid with format id {@link #FORMAT_ID}. It can be
 * written to a String and read back with {@link #fromString(String)}.
 */
public class XidImpl implements Xid, Serializable {
	private static final long serialVersionUID = -7256637295688113678L;
	/**
	 * Set to 1 in the static block and raised once for each no-argument construction.
	 */
	private static int count;
	public static final int FORMAT_ID = 13107;
	private static Xid xidNonTX;
	private byte[] gtrid;
	private byte[] bqual;
	/** unique identifier of this xid, used for equality */
	private long uuid;
	/** hashvalue for fast access */
	private int hashvalue;

	static {
		count = 1;
	}

	public XidImpl() {
		// The lock keeps the read of count, the use of its value and the increment together, so
		// concurrent constructors get distinct counter values.
		synchronized (getClass()) {
			// Example: when count is 1234, hashvalue is 34 and uuid is the current milliseconds
			// times 1024 plus 1234.
			this.hashvalue = count % 100;
			this.uuid = System.currentTimeMillis() * 1024L + count;
			count++;
		}
		String s = Long.toHexString(this.uuid);
		if (s.length() > 64) {
			s = s.substring(0, 64);
		}
		// The hex text holds only the digits 0-9 and a-f, so the bytes are those characters in the
		// platform default charset.
		this.gtrid = s.getBytes();
		this.bqual = s.getBytes();
	}

	private XidImpl(byte[] newGtrid, byte[] newBqual, int newHashvalue,
			long uuid) {
		this.gtrid = newGtrid;
		this.bqual = newBqual;
		this.hashvalue = newHashvalue;
		this.uuid = uuid;
	}

	public int getFormatId() {
		return FORMAT_ID;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid;
	}

	public byte[] getBranchQualifier() {
		return bqual;
	}

	private long getUuid() {
		return this.uuid;
	}

	public boolean equals(Object other) {
		if (!(other instanceof XidImpl)) {
			return false;
		}
		XidImpl otherXid = (XidImpl) other;
		// Both sides always report FORMAT_ID, so equality depends on uuid alone, and gtrid, bqual
		// and hashvalue are not compared.
		if (FORMAT_ID == otherXid.getFormatId()
				&& this.uuid == otherXid.getUuid()) {
			return true;
		} else{
			return false;
		}
	}

	public int hashCode() {
		return this.hashvalue;
	}

	public String toString() {
		// Produces FORMAT_ID|g0,g1,...|b0,b1,...|hashvalue|uuid, with each byte written as a
		// signed decimal number. Example: gtrid {49,50} gives "49,50" in the second field. Index 0
		// is read directly, so both arrays must hold at least one byte.
		StringBuffer result = new StringBuffer();
		result.append(FORMAT_ID).append("|");
		result.append(this.gtrid[0]);

		for (int i = 1; i < this.gtrid.length; i++) {
			result.append(',');
			result.append(this.gtrid[i]);
		}

		result.append("|");
		result.append(this.bqual[0]);

		for (int i = 1; i < this.bqual.length; i++) {
			result.append(',');
			result.append(this.bqual[i]);
		}

		result.append("|").append(this.hashvalue).append("|").append(this.uuid);
		return result.toString();
	}

	public static XidImpl fromString(String s) {
		StringTokenizer tokenizer = new StringTokenizer(s, "|");
		// StringTokenizer skips empty tokens, so the text needs exactly five non-empty fields; an
		// extra or missing '|' field is rejected here.
		if (tokenizer.countTokens() != 5) {
			throw new RuntimeException("Wrong XID: " + s);
		} else {
			int formatId = parseInt(tokenizer);
			if (formatId != FORMAT_ID) {
				throw new RuntimeException("Wrong format id in XID " + s);
			} else {
				byte[] gtrid = parseByteArray(tokenizer);
				byte[] bqual = parseByteArray(tokenizer);
				// hashvalue is read back rather than worked out again, so a copy made through
				// toString and fromString keeps the same hashCode as the instance it came from.
				int hashCode = parseInt(tokenizer);
				long uuid = parseLong(tokenizer);
				return new XidImpl(gtrid, bqual, hashCode, uuid);
			}
		}
	}

	private static int parseInt(StringTokenizer token) {
		if (token.hasMoreTokens()) {
			return Integer.parseInt(token.nextToken());
		} else {
			throw new RuntimeException("No more elements in used XID");
		}
	}

	private static long parseLong(StringTokenizer token) {
		if (token.hasMoreTokens()) {
			return Long.parseLong(token.nextToken());
		} else {
			throw new RuntimeException("No more elements in used XID");
		}
	}

	private static byte[] parseByteArray(StringTokenizer token) {
		try {
			if (token.hasMoreTokens()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				StringTokenizer byteTokens = new StringTokenizer(
						token.nextToken(), ",");

				while (byteTokens.hasMoreTokens()) {
					// Each comma-separated token must fit Byte.parseByte's range of -128 to 127,
					// or a NumberFormatException is thrown to the caller.
					out.write(new byte[] { Byte.parseByte(byteTokens
							.nextToken()) });
				}

				return out.toByteArray();
			}
		} catch (IOException ex) {
		}

		throw new RuntimeException("No more elements in used XID");
	}

	public static Xid getTransactionNoneInstance() {
		// Made on the first call with single zero bytes, hash 0 and uuid 0, through the private
		// constructor, so the shared counter does not change.
		return xidNonTX == null ? (xidNonTX = new XidImpl(new byte[] { 0 },
				new byte[] { 0 }, 0, 0L)) : xidNonTX;
	}
}
