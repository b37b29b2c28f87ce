package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps rule names to rule class names. "default" and "prefix" both map to PrefixNamingRule.
 */
public class NamingRuleUtilities {

	public static final String	DEFAULT_RULE_NAME	= "default";

	/**
	 * Map of known rules.
	 */
	private static Map			ruleMapping			= new HashMap();
	
	static {
		// The class is loaded only to take its name.
		ruleMapping.put(DEFAULT_RULE_NAME, PrefixNamingRule.class.getName());
		ruleMapping.put("prefix", PrefixNamingRule.class.getName());
		ruleMapping.put("package", PackageNamingRule.class.getName());
	}

	/**
	 * Gets all known rule names.
	 * 
	 * @return String array
	 */
	public static String[] getRuleNames() {
		Set keySet = getRuleMapping().keySet();
		return (String[]) keySet.toArray(new String[keySet.size()]);
	}

	/**
	 * Gets a rule class name for specified rule name.
	 * 
	 * @param ruleName
	 *            Rule name
	 * @return Rule class name
	 */
	public static String getRuleClassName(String ruleName) {
		if (ruleName == null) {
			return (String) getRuleMapping().get(DEFAULT_RULE_NAME);
		}
		// All keys are lower case, so matching ignores the caller's case. An unknown name returns
		// null.
		return (String) getRuleMapping().get(ruleName.toLowerCase());
	}

	/**
	 * Gets a default rule.
	 * 
	 * @return Rule instance.
	 */
	public static NamingRule getDefaultRule(ClassLoader cl)
			throws MetadataException {
		return getRule(cl, null);
	}

	/**
	 * Gets a rule for specified name.
	 * 
	 * @param ruleName
	 *            Rule name
	 * @return Rule instance.
	 */
	public static NamingRule getRule(ClassLoader cl, String ruleName)
			throws MetadataException {
		return createRule(cl, ruleName);
	}

	private static Map getRuleMapping() {
		return ruleMapping;
	}

	/**
	 * Creates a rule instance for specified name.
	 * 
	 * @param ruleName
	 *            Rule name
	 * @return Rule instance.
	 * @throws MetadataException
	 */
	private static NamingRule createRule(ClassLoader cl, String ruleName)
			throws MetadataException {
		String className = getRuleClassName(ruleName);
		// A name not in the map is treated as a class name, e.g. "my.pkg.MyRule" is loaded
		// directly.
		if (className == null) {
			className = ruleName;
		}
		try {
			Class clazz = null;
			// Without a class loader, Class.forName uses the loader of this class.
			if (cl == null) {
				clazz = Class.forName(className);
			} else {
				clazz = cl.loadClass(className);
			}
			// Any failure, including a class that is not a NamingRule, is wrapped in a
			// MetadataException carrying the class name.
			return (NamingRule) clazz.newInstance();
		} catch (Exception ex) {
			throw MetadataException.create("[MDEX#12010]", ex,
					new Object[] { className });
		}
	}
}
