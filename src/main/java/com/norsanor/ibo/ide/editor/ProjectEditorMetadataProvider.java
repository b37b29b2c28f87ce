/*
 * Resolves metadata by base name so that models open in the project editor win over files on disk,
 * and files on disk win over class resources. Each search path directory is checked in order,
 * first for an edited model and then for a file loaded from it. If no directory yields anything,
 * the metadata is loaded as a resource through the class's own loader.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;
import com.norsanor.ibo.metadata.jdo.runtime.CachingRuntimeMetadataProvider;

import java.io.File;

public class ProjectEditorMetadataProvider extends CachingRuntimeMetadataProvider {

	private IBOProjectEditor projectEditor;
	
	public ProjectEditorMetadataProvider(IBOProjectEditor projectEditor) {
		super(((IBOProject)projectEditor.getProject()).getClassLoader());
		this.projectEditor = projectEditor;
	}

	protected JDOMetadata loadMetadata(Class theClass, String baseName) throws MetadataException {
		File[] searchPath = ((IBOProject)projectEditor.getProject()).getSearchPath();
		// Example: with search path [a, b], an unedited file in a is returned before an edited
		// model under b, because a is fully checked first.
		for (int i = 0; i != searchPath.length; i++) {
			// Let editor take the responsibility
			MetadataModel model = projectEditor.getEditedMetadataModel(searchPath[i], baseName);
			if (model != null) {
				return model.getMetadata();
			} else {
				// Check all directories in search path
				JDOMetadata metadata = JDOMetadataLoader.loadFile(searchPath[i], baseName, true);
				if (metadata != null) {
					return metadata;
				}
			}
		}
		// fallback
		return JDOMetadataLoader.loadResource(theClass.getClassLoader(), baseName);
	}

}
