/*
 * Holds the generator class name and configuration properties for object id generation. The
 * no-argument constructor uses the default generator with a fixed set of sequence-table settings.
 * The extension constructor reads class-name, checks it against the known generator names
 * (ignoring case) and then two fully qualified sequence-table class names (exact match), resolves
 * it to a class name, and reads the remaining extension values as properties. A recognised
 * generator gets every missing sequence-table setting plus the class mapping's schema name;
 * otherwise the resolved Oracle sequence class gets its own two defaults.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

import java.util.Properties;

public class ObjectIdGeneratorMetadata {

	public static final String	EXT_CLASS_NAME	= "class-name";

	private String				className;
	private Properties			properties;

	/**
	 * Uses the same values a recognised generator receives when nothing is declared, but without a
	 * schema name.
	 */
	public ObjectIdGeneratorMetadata() throws MetadataException {
		className = ObjectIdGeneratorUtilities.getGeneratorClassName(null);
		properties = new Properties();
		properties.put("table-name", "TSEQUENCE");
		properties.put("id-field", "FKEY");
		properties.put("name-field", "FNAME");
		properties.put("new-connection", "true");
		properties.put("pre-allocation-size", "10");
		properties.put("sequence-name", "default");
		properties.put("field-name", "IBOXFID");
		properties.put("start-value", "100");
	}

	public ObjectIdGeneratorMetadata(JDBCClassMappingMetadata classMapping,
			JDOExtension extension) throws MetadataException {
		// The value is dereferenced right away, so the class-name extension must be present.
		className = extension.getExtensionValue("ssibo", EXT_CLASS_NAME);

		String[] classNames = ObjectIdGeneratorUtilities.getGeneratorNames();
		boolean isKnownOIDGenerator = false;
		for (int i = 0; i < classNames.length; i++) {
			if (className.equalsIgnoreCase(classNames[i]))
				isKnownOIDGenerator = true;
		}
		// Only when no short name matched are the two full class names compared, case-sensitively.
		if (!isKnownOIDGenerator) {
			classNames = new String[] {
					"com.norsanor.ibo.core.services.identity.jdbc.SequenceTable",
					"com.norsanor.ibo.core.services.identity.jdbc.ApplicationIdSequenceTable" };
			for (int i = 0; i < classNames.length; i++) {
				if (className.equals(classNames[i]))
					isKnownOIDGenerator = true;
			}
		}

		// Resolution happens after the check, so the check sees the raw extension value while the
		// Oracle branch below compares the resolved name.
		className = ObjectIdGeneratorUtilities.getGeneratorClassName(className);
		properties = JDOMetadataUtils.readProperties(extension, "ssibo", new String[] { EXT_CLASS_NAME });
		// Only missing keys are filled, so a declared pre-allocation-size of 50 stays 50 while the
		// other keys take their defaults.
		if (isKnownOIDGenerator) {
			if (!properties.containsKey("table-name"))
				properties.put("table-name", "TSEQUENCE");
			if (!properties.containsKey("id-field"))
				properties.put("id-field", "FKEY");
			if (!properties.containsKey("name-field"))
				properties.put("name-field", "FNAME");
			if (!properties.containsKey("new-connection"))
				properties.put("new-connection", "true");
			if (!properties.containsKey("sequence-name"))
				properties.put("sequence-name", "default");
			if (!properties.containsKey("pre-allocation-size"))
				properties.put("pre-allocation-size", "10");
			if (!properties.containsKey("field-name"))
				properties.put("field-name",
						"IBOXFID");
			if (!properties.containsKey("start-value"))
				properties.put("start-value", "100");
			
			// The schema name is added only when the class mapping returns one; if reading it
			// throws, the stack trace is printed, any schema-name entry is removed, and
			// construction still completes.
			try{
				Object schemaName = classMapping.getDBSchemaName();
				if (schemaName != null)
					properties.put("schema-name", schemaName);
			}
			catch (Exception ex){
				ex.printStackTrace();
				properties.remove("schema-name");
			}

		} else if (className != null
				&& className
						.equals("com.norsanor.ibo.dbsupport.oracle.OracleSequence")) {

			// These defaults apply only to an unrecognised generator resolving to the Oracle
			// sequence class: sequence-name "ibo_key" and pre-allocation-size "1".
			if (!properties.containsKey("sequence-name"))
				properties.put("sequence-name", "ibo_key");
			if (!properties.containsKey("pre-allocation-size"))
				properties.put("pre-allocation-size", "1");

		}

	}

	public String getClassName() {
		return this.className;
	}

	public Properties getProperties() {
		return properties;
	}
}
