/*
 * Gathers field metadata by reading the compiled class file through the class loader instead of
 * loading the class. It adds one record per field entry, with that entry's name, descriptor and
 * access flags.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.io.ClassFileInputStream;
import com.norsanor.ibo.metadata.MetadataException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteCodeClassTypeMetadata extends AbstractClassTypeMetadata {

	public void createMetadata(String fullClassName, ClassLoader classLoader) throws MetadataException {
		super.createMetadata(fullClassName, classLoader);
		try {
			// A name such as a.b.C becomes the resource a/b/C.class.
			String resourceName = fullClassName.replace('.', '/') + ".class";
			InputStream is = getClassLoader().getResourceAsStream(resourceName);
			if (is == null) {
				throw new IOException("Class resource not found: "+resourceName);
			}
			try {
				DataInputStream dis = new DataInputStream(is);
				ClassFileInputStream cis = new ClassFileInputStream(dis);
				ClassFile classFile = cis.readClassFile();
				Field_Info[] fi = classFile.getFieldInfoArray();
				// add fields
				for (int i=0; i<fi.length; i++) {
					addFieldMetadata(fi[i].getNameIndex().getUtf8String(), fi[i].getDescriptorIndex().getUtf8String(), fi[i].getAccessFlags());
				}
			} finally {
				// Closed in finally, so the stream is released even when parsing fails.
				is.close();
			}
		} catch (Exception ex) {
			throw new MetadataException("Failed to investigate class "+fullClassName, ex);
		}
	}
}
