package org.dorretra.thing.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.dorretra.thing.model.TheThing;
import org.dorretra.thing.model.TheThingException;

/**
 * Takes the form of index.html and hands it to TheThing, which writes the exam
 * into the response. The quiz is given by URL or uploaded as a file.
 */
@WebServlet("/thething")
@MultipartConfig
public class TheThingServlet extends HttpServlet {

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getParameter("url");
		File quizFile = null;
		Part part = request.getPart("quizFile");
		if (part != null && part.getSize() > 0) {
			// TheThing parses a URI, so an uploaded quiz is saved and given by its file: URI.
			quizFile = File.createTempFile("quiz", ".xml");
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, quizFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			url = quizFile.toURI().toString();
		}
		String dirPath = getServletContext().getRealPath("/WEB-INF") + File.separator;

		response.setContentType("text/html");
		PrintWriter pw = response.getWriter();
		try {
			new TheThing(url, request.getParameter("seed"), request.getParameter("xsl"), dirPath, pw,
					request.getParameter("ttiml") != null, request.getParameter("dtd") != null);
		}
		catch (TheThingException exc) {
			pw.print(exc.getMessage());
		}
		finally {
			if (quizFile != null) {
				quizFile.delete();
			}
		}
	}
}
