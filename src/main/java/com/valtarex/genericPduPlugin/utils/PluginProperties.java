package com.valtarex.genericPduPlugin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Specialized version of Properties to handle Booleans and Integers
 */
public class PluginProperties extends Properties {
	/**
	 * The path and file name are joined with no separator, so szPath must end with "/"; a missing
	 * resource gives a null stream and load then fails.
	 */
	public void load(String szPath, String szFile) throws IOException {
		try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(szPath+szFile)) {
			load(is);
		}
	}

	/**
	 * Get the boolean property with the given name, or the specified default
	 * value if there is no such entry.
	 * 
	 * @param property
	 *            the name of the property.
	 * @param defValue
	 *            default value if no such entry exists.
	 * @return the value of the property, or the default value if there is no
	 *         such entry.
	 */
	public boolean getBoolean(String property, boolean defValue) {
		String value;
		boolean retValue;

		if (containsKey(property)) {
			value = (String) get(property);
			// Any value other than "true" in any case, including "yes" or "1", yields false, not
			// the default.
			retValue = value.equalsIgnoreCase("true");
		} else {
			retValue = defValue;
		}

		return retValue;
	}

	/**
	 * Get the integer property with the given name, or the specified default
	 * value if there is no such entry.
	 * 
	 * @param property
	 *            the name of the property.
	 * @param defValue
	 *            default value if no such entry exists.
	 * @return the value of the property, or the default value if there is no
	 *         such entry.
	 */
	public int getInteger(String property, int defValue) {
		String value;
		int retValue;

		if (containsKey(property)) {
			value = (String) get(property);
			try {
				// A present but unparsable value, such as "12a" or an empty string, falls back to
				// defValue instead of throwing.
				retValue = Integer.parseInt(value);
			} catch (Exception e) {
				retValue = defValue;
			}
		} else {
			retValue = defValue;
		}

		return retValue;
	}
}
