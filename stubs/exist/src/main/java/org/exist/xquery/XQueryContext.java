/*
 * Stand-in for eXist 1.4's XQueryContext (eXist 1.4 is not served): the external variables of a
 * query.
 */
package org.exist.xquery;

import java.util.HashMap;
import java.util.Map;

public class XQueryContext {

	private final Map<String, Object> variables = new HashMap<String, Object>();

	public void declareVariable(String name, Object value) {
		variables.put(name, value);
	}

	public Map<String, Object> getVariables() {
		return variables;
	}
}
