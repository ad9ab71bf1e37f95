package com.valtarex.genericPduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.Map;

/**
 * Holds one RepositoryService for the whole process behind a static instance.
 */
public class RepositoryHandler {
	/** The one and only instance. */
	private static RepositoryHandler m_repHandler = null;

	/** The RepositoryService to work with. */
	private RepositoryService m_repository = null;

	protected RepositoryHandler(RepositoryService service) {
		m_repository = service;
	}

	/**
	 * The first call fixes the service; later calls return the same instance and ignore their
	 * argument.
	 */
	public static RepositoryHandler createHandler(RepositoryService service) {
		// A null service is kept as given; getElement and updateElement then throw
		// NullPointerException.
		if (m_repHandler == null) {
			m_repHandler = new RepositoryHandler(service);
		}
		return m_repHandler;
	}

	public static RepositoryHandler getInstance() {
		// Null until createHandler has been called.
		return m_repHandler;
	}

	/**
	 * The element with that AvctOid, or null.
	 */
	public Map getElement(long lOid) throws DSViewException {
		return m_repository.getElement(Long.valueOf(lOid));
	}

	/**
	 * Merges the map into the element its AvctOid names.
	 */
	public void updateElement(Map elementMap) throws DSViewException {
		m_repository.updateElement(elementMap);
	}
}
