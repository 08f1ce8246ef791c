/*
 * Maps XML namespace prefixes to URIs and back, with the key "DEFAULT" standing in for a null or
 * empty prefix. put updates both maps together, and a URI registered under several prefixes keeps
 * only the last one in the reverse map.
 */
package com.caltelix.xci.commons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class SimpleNamespaceContext implements NamespaceContext {

	private final static int INIT_MAP_SIZE = 4;

	protected final Map<String, String> prefix2Uri = new HashMap<>(INIT_MAP_SIZE);
	protected final Map<String, String> uri2Prefix = new HashMap<>(INIT_MAP_SIZE);

	public final static String DEFAULT_NS = "DEFAULT";

	public SimpleNamespaceContext() {
	}

	public SimpleNamespaceContext(String uri) {
		put(DEFAULT_NS, uri);
	}

	/**
	 * Registers uri under both "DEFAULT" and prefix; the reverse map then holds prefix, since it
	 * was put last.
	 */
	public SimpleNamespaceContext(String prefix, String uri) {
		this(uri);
		put(prefix, uri);
	}

	public void put(String prefix, String uri) {
		this.prefix2Uri.put(prefix, uri);
		this.uri2Prefix.put(uri, prefix);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if( prefix == null || prefix.equals("") ) {
			return this.prefix2Uri.get(DEFAULT_NS);
		} else {
			return this.prefix2Uri.get(prefix);
		}
	}

	@Override
	public String getPrefix(String uri) {
		return this.uri2Prefix.get(uri);
	}

	/**
	 * Yields at most one prefix, the same one getPrefix returns, or an empty iterator when the URI
	 * is unknown.
	 */
	@Override
	public Iterator<String>getPrefixes(String uri) {
		String[] result = {this.uri2Prefix.get(uri)};
		if(result[0] == null) {
			result = new String[0];
		}

		return Arrays.asList(result).iterator();
	}
}
