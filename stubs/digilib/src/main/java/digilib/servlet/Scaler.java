/*
 * Stand-in for the Digilib image server (not served by any registry): answers a request naming an
 * image file, as the path after the servlet or as parameter "fn" (e.g. "images_0.5/a.jpg"), with
 * that file from the digilib folders. It does not scale or crop: the scaled copies are made
 * beforehand by the image utilities.
 */
package digilib.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Scaler extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final File baseDir;

	/**
	 * Unlike digilib's Scaler, this takes its folder here, so it must be registered as an
	 * instance.
	 */
	public Scaler(File baseDir) {
		this.baseDir = baseDir;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = request.getParameter("fn") != null ? request.getParameter("fn") : request.getPathInfo();
		File file = name == null ? null : new File(baseDir, name);
		String base = baseDir.getCanonicalPath() + File.separator;
		if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(base)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(getServletContext().getMimeType(file.getName()));
		response.setContentLength((int) file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
