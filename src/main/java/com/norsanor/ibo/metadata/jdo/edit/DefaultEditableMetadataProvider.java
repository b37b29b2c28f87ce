package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.EditableJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;
import com.norsanor.ibo.metadata.jdo.JDORoot;

import java.io.File;
import java.io.IOException;

public class DefaultEditableMetadataProvider implements EditableMetadataProvider {
	public DefaultEditableMetadataProvider() {
	}
	/**
	 * Any IOException from opening the file becomes error [MDEX#11001], with the root path and
	 * base name as its arguments.
	 */
	public EditableJDOMetadata createMetadata(File rootPath, String baseName) throws MetadataException {
		try {
			return new JDOMetadataFile(baseName, rootPath, false);
		} catch (IOException e) {
			throw MetadataException.create("[MDEX#11001]", e, new Object[] { rootPath, baseName });
		}
	}
	public EditableJDOMetadata getMetadataForBaseName(File rootPath, String baseName) throws MetadataException {
		return (EditableJDOMetadata)JDOMetadataLoader.loadFile(rootPath, baseName, true);
	}
	/**
	 * Tries each base name on the class's search path in order and skips files that do not exist.
	 * If the file named after the class exists but lacks the class, that is an error. Other files
	 * that lack it are passed over. Returns null when nothing matches.
	 */
	public EditableJDOMetadata getMetadataForClassName(File rootPath, String fullClassName) throws MetadataException {
		String[] searchPath = JDOMetadataLoader.getSearchPath(fullClassName);
		for (int i = 0; i < searchPath.length; i++) {
			String baseName = searchPath[i];
			EditableJDOMetadata metadata = getMetadataForBaseName(rootPath, baseName);
			if (metadata != null) {
				JDORoot jdoRoot = metadata.getRoot();
				if (jdoRoot.findClassEntry(fullClassName) != null) {
					return metadata;
				} else {
					if (baseName.equals(fullClassName)) {
						throw MetadataException.create("[MDEX#11030]", new Object[] { fullClassName, metadata.getBaseName() });
					}
				}
			}
		}
		return null;
	}
}
