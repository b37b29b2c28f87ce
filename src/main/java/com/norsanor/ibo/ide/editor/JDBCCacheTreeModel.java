/*
 * Tree model for the JDBC cache pane with three levels: a hidden root, one entry per table and one
 * entry per field. Entries keep only a display name and an icon, and getTable and getField rebuild
 * CachedTable and CachedField objects from those names. A table whose entry throws
 * ProviderException while being built is left out, and the error is logged only when IDE debugging
 * is on. The constructor links the root back to the model after the superclass has stored it.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.D;
import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.provider.project.FieldMetadata;
import com.norsanor.provider.project.TableMetadata;
import com.norsanor.ui.swing.DefaultTreeEntry;
import com.norsanor.ui.swing.TreeEntryTreeModel;

public class JDBCCacheTreeModel extends TreeEntryTreeModel {

	public static class RootEntry extends DefaultTreeEntry {

		public RootEntry(TableMetadata[] tables) {
			super("[root]", null);
			for(int i = 0; i < tables.length; i++) {
				try {
					getChildren().add(new TableEntry(this, tables[i]));
				} catch (ProviderException e) {
			        if (D.debugIBO_IDE) {
			            D.debug(D.IBO_IDE, "[" + 
			            	getClass().getName() + "] ", e);
			        }
				}
			}
		}

		/**
		 * Matches by name only and returns the first entry with that name, or null.
		 */
		public TableEntry findTableEntry(CachedTable table) {
			for(int i = 0; i < getChildren().size(); i++) {
				TableEntry entry = (TableEntry)getChildren().get(i);
				if (entry.isTable(table))
					return entry;
			}
			return null;
		}
		
		/**
		 * Appends without checking for an existing table of the same name; the pane calls
		 * findTableEntry first.
		 */
		public void addTable(TableMetadata table) {
			try {
				getChildren().add(new TableEntry(this, table));
			} catch (ProviderException e) {
		        if (D.debugIBO_IDE) {
		            D.debug(D.IBO_IDE, "[" + 
		            	getClass().getName() + "] ", e);
		        }
			}
		}
		
		/**
		 * Returns new copies in child order, so changing them does not alter the tree.
		 */
		public TableMetadata[] getTables() {
			CachedTable[] tables = new CachedTable[getChildren().size()];
			for(int i = 0; i < getChildren().size(); i++) {
				tables[i] = ((TableEntry)getChildren().get(i)).getTable();
			}
			return tables;
		}

	}
	
	public static class TableEntry extends DefaultTreeEntry {

		public TableEntry(RootEntry rootEntry, TableMetadata table) throws ProviderException {
			// Both icon lookups can throw ProviderException, which reaches RootEntry and drops
			// this table.
			super(rootEntry, table.getName(), 
				((IconProvider)ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBTABLE_ICON"));
			FieldMetadata[] fields = table.getFields();
			for(int i = 0; i < fields.length; i++) {
				getChildren().add(new FieldEntry(this, fields[i]));
			}
			
		}

		public boolean isTable(CachedTable table) {
			// Exact, case-sensitive comparison, so ORDERS and orders count as different tables.
			return table.getName().equals(getDisplayText());
		}
		
		public CachedTable getTable() {
			CachedTable table = new CachedTable(getDisplayText());
			CachedField[] fields = new CachedField[getChildren().size()];
			for(int i = 0; i < getChildren().size(); i++) {
				fields[i] = ((FieldEntry)getChildren().get(i)).getField();
			}
			table.setFields(fields);
			return table;
		}

	}
	
	public static class FieldEntry extends DefaultTreeEntry {

		public FieldEntry(TableEntry tableEntry, FieldMetadata field) throws ProviderException {
			super(tableEntry, field.getName(), 
				((IconProvider)ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON"));
		}

		public CachedField getField() {
			return new CachedField(getDisplayText());
		}
	}

	/**
	 * The root is built before the model exists, so it is given the model only after the
	 * superclass constructor returns.
	 */
	public JDBCCacheTreeModel(TableMetadata[] tables) {
		super(new RootEntry(tables));
		((RootEntry)getRoot()).setModel(this);
		
	}
	
	
}
