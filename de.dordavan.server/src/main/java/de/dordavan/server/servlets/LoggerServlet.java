package de.dordavan.server.servlets;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This Servlet writes Messages send by javascript to its lowest layer, the Log4J logger
 */
public class LoggerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(LoggerServlet.class);

	/**
	 * Standardconstructor.
	 */
	public LoggerServlet() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		// Reads level, module and message from query parameters and logs "module: message" at that
		// level.
		String level = request.getParameter("level");
		String module = request.getParameter("module");
		String message = request.getParameter("message");

		// A missing level, or one other than the six log4j names, is ignored and nothing is
		// logged.
		if(level == null){
			return;
		} else if(level.equals("trace")){
			logger.trace(module+": "+message);
		} else if(level.equals("debug")){
			logger.debug(module+": "+message);
		} else if(level.equals("info")){
			logger.info(module+": "+message);
		} else if(level.equals("warn")){
			logger.warn(module+": "+message);
		} else if(level.equals("error")){
			logger.error(module+": "+message);
		} else if(level.equals("fatal")){
			logger.fatal(module+": "+message);
		}
		
	}

}
