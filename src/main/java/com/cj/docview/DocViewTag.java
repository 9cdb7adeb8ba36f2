/*
 * Renders a JSP body tag as an iframe that shows a document through the Google Docs viewer.
 * doAfterBody captures the trimmed body text (a URL or a path) into sBody, and doEndTag turns it
 * into an absolute URL, encodes it as the viewer's url parameter and writes the iframe with the
 * optional width and height styles.
 */
package com.cj.docview;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DocViewTag extends BodyTagSupport {
	
	private String width = null;
	private String height = null;

	public DocViewTag() {
		super();
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return this.width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return this.height;
	}

	/**
	 * Body text captured by doAfterBody and read by doEndTag, which sets it back to null after
	 * writing.
	 */
	String sBody = null;

	@Override
	public int doAfterBody() throws JspException {

		BodyContent bc = getBodyContent();
		if (bc == null) {
			sBody = "";
		} else {
			sBody = bc.getString();
			if (sBody == null) {
				sBody = "";
			} else {
				sBody = sBody.trim();
			}
			bc.clearBody();
		}

		// SKIP_BODY evaluates the body only once, so sBody holds a single pass of it.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		
		String sURL = "<iframe src='http://docs.google.com/gview?url=";
		if (sBody == null) {
			sBody = "";
		}
		String sDoc = "";
		// Any body starting with "http", including "https", is used as given; anything else is
		// treated as a path on this server.
		if (sBody.startsWith("http")) {
			sDoc += sBody;
		} else {
			// relative document path: build an absolute URL from the current request
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			sDoc += request.getScheme() + "://";
			sDoc += request.getServerName();
			int nPort = request.getServerPort();
			if (80 != nPort) {
				sDoc += ":" + nPort;
			}
			String sContextPath = request.getContextPath();
			if (!"".equals(sContextPath) && !sBody.startsWith(sContextPath)) {
				sDoc += sContextPath;
			}
			if (!sDoc.endsWith("/") && !sBody.startsWith("/")) {
				sDoc += "/";
			}
			sDoc += sBody;
		}
		try {
			// Encoding the whole URL lets it travel as one viewer query parameter.
			sURL += URLEncoder.encode(sDoc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JspException("IO Error: " + e.getMessage());
		}
		sURL += "&amp;embedded=true' style='";
		if (width != null) {
			sURL += "width:" + escapeAttribute(width) + ";";
		}
		if (height != null) {
			sURL += "height:" + escapeAttribute(height) + ";";
		}
		sURL += "' frameborder='0'></iframe>";
		
		try {
			pageContext.getOut().write(sURL);
		} catch (IOException e) {
			throw new JspException("IO Error: " + e.getMessage());
		}
		
		// Reset so a reused tag instance starts without this body.
		sBody = null;
		
		return EVAL_PAGE;
	}

	public void release() {
		dropData();
	}

	/**
	 * Escapes the five HTML-special characters so the width and height values cannot break out of
	 * the single-quoted style attribute.
	 */
	private static String escapeAttribute(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void dropData() {
		this.width = null;
		this.height = null;
		this.sBody = null;
	}
}
