/*
 * Stand-in for eXist 1.4's XQueryServlet (eXist 1.4 is not served): runs the .xql file named by
 * the request, found under the webapp's resource base, against the local store, with the
 * request's parameters offered to request:get-parameter. Each item of the result is written on a
 * line of its own.
 */
package org.exist.http.servlets;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.exist.storage.DBBroker;
import org.exist.xmldb.RemoteCollection;
import org.xmldb.api.DatabaseManager;

public class XQueryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String realPath = getServletContext().getRealPath(request.getServletPath());
		File file = realPath == null ? null : new File(realPath);
		if (file == null || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getServletPath());
			return;
		}
		try {
			// Always as admin; eXist's servlet runs as its configured user, guest by default.
			RemoteCollection root = (RemoteCollection) DatabaseManager.getCollection(
					"xmldb:exist://localhost/exist/xmlrpc/db", "admin", "");
			@SuppressWarnings("unchecked")
			Map<String, String[]> parameters = request.getParameterMap();
			List<String> items = root.getBroker().query(DBBroker.read(file), new HashMap<String, Object>(), parameters);
			response.setContentType((items.size() > 0 && items.get(0).startsWith("<") ? "text/xml" : "text/plain")
					+ "; charset=UTF-8");
			PrintWriter out = response.getWriter();
			for (String item : items)
				out.println(item);
			out.flush();
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}
}
