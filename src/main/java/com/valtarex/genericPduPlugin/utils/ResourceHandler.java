package com.valtarex.genericPduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.UtilityService;

import java.util.MissingResourceException;

public class ResourceHandler {
/** The one and only instance. */
	private static ResourceHandler m_rsHandler = null;

	/** The UtilityService to work with. */
	private UtilityService m_utilService = null;

	/** Only creates use of this class an instance. */
	protected ResourceHandler(UtilityService service) {
		m_utilService = service;
	}

	/**
	 * The first call fixes the service; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ResourceHandler createHandler(UtilityService service) {
		if (m_rsHandler == null) {
			m_rsHandler = new ResourceHandler(service);
		}
		return m_rsHandler;
	}

	public static ResourceHandler getInstance() {
		// Null until createHandler has been called.
		return m_rsHandler;
	}

	public String getResource(String res) throws MissingResourceException {
		// Only a null service passed to createHandler triggers this; lookup results are returned
		// as the service gives them.
		if (m_utilService == null) {
			throw new MissingResourceException("Handler not initizliaed : "
					+ res, "", "");
		} else {
			return m_utilService.getResource(res);
		}
	}
}
