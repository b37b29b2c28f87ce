package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.io.TextFile;

import java.io.File;
import java.io.IOException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The file model is used by both source and design editor to maintain
 * file modifications.
 * 
 * <p>Source editor is used to modify the source code which is stored directly in 
 * file model, and design editor modifies metadata structure (root of JDOM 
 * hierarchy) which is also owned by file model. Also the file is the one that 
 * finally stores changes back to file system.
 */
public class MetadataModel {
    private JDOMetadataFile metadataFile;
    /**
     * Cached parsed root; null means it is read again from metadataFile on the next getJDORoot.
     */
    private JDORoot jdoRoot;
    private boolean changed;
    private EventListenerList eventListeners;
    
	public MetadataModel(JDOMetadataFile newMetadata) throws MetadataException {
		this(newMetadata, true);
	}
	
	/**
	 * With loadContent false nothing is read here; changed always starts false and no event is
	 * fired.
	 */
	public MetadataModel(JDOMetadataFile metadata, boolean loadContent) throws MetadataException {
		metadataFile = metadata;
        eventListeners = new EventListenerList();
		if(loadContent) {
			try {
				metadata.load();
			}
			catch (IOException ex) {
				// The IOException is replaced, keeping neither its message nor its cause.
				throw new MetadataException("Error while loading the file.");
			}
		}
		changed = false;
	}

	public JDOMetadata getMetadata() {
		return metadataFile;
	}
    
    public String getBaseName() {
        return metadataFile.getBaseName();
    }

    public File getRootPath() {
        return metadataFile.getRootPath();
    }

    public File getFile() {
        return metadataFile.getFile();
    }

    public void addChangeListener(ChangeListener l) {
        eventListeners.add(ChangeListener.class, l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        eventListeners.remove(ChangeListener.class, l);
    }
    	
	public void store() throws IOException {
        metadataFile.store();
        setChanged(false);
	}

	/**
	 * Creates the parent directories of newFileName if missing, then writes the source to
	 * newFileName. Returns true only when they were created, false when the directory already
	 * existed.
	 */
	public boolean store(String newFileName) throws IOException {
        boolean parentDirsCreated = false;
        File newFile = new File(new File(newFileName).getParent());
        if(!newFile.exists()) {
            newFile.mkdirs();
            parentDirsCreated = true;
        }
        TextFile textFile = new TextFile(newFileName);
        textFile.setContent(metadataFile.getSourceCode());
        textFile.store();
        setChanged(false);
        return parentDirsCreated;
	}

	public void setSourceCode(String sourceCode) {
        // Drops the cached root so the next getJDORoot rebuilds it from the new source.
        jdoRoot = null;
		metadataFile.setSourceCode(sourceCode);
        setChanged(true);
	}
	
	public String getSourceCode() {
		String sourceCode = metadataFile.getSourceCode();
		// A null source is returned as an empty string, so callers never get null.
		if(sourceCode != null) {
			return sourceCode;
		}
		else {
			return "";
		}
	}

    /**
     * Parses only to validate; the root is discarded and a MetadataException signals invalid
     * source.
     */
    public void checkSource() throws MetadataException {
        AbstractJDOMetadata.createRoot(getSourceCode());
    }

    public JDORoot getJDORoot() throws MetadataException {
        if(jdoRoot == null) {
            jdoRoot = metadataFile.getRoot();
        }
        return jdoRoot;
    }
    
    /**
     * Writes edits made on the cached root back to the file; with no cached root only the changed
     * flag is set.
     */
    public void domChanged() {
        if(jdoRoot != null) {
            metadataFile.setRoot(jdoRoot);
        }
        setChanged(true);
    }

    /**
     * Listeners are notified even when the value stays the same.
     */
    public void setChanged(boolean value) {
        changed = value;
        fireStateChanged();
    }
    
    public boolean isChanged() {
        return changed;
    }
    
    protected void fireStateChanged() {
        ChangeListener[] listeners = eventListeners.getListeners(ChangeListener.class);
        if (listeners.length != 0) {
            ChangeEvent e = new ChangeEvent(this);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].stateChanged(e);
            }
        }
    }

}
