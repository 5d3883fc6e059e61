/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls. Base of every client: it sends one request per connection as UTF-8 XML ended by
 * one 0 char, reads the XML reply until the server closes, and keeps the error text of a failed call.
 */
package com.syrovia.WorkDefine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class Runable {
	private static final Set<Socket> s_openSockets = ConcurrentHashMap.newKeySet();

	protected String m_ip;
	protected int m_port;
	protected String m_lastError = "";

	public boolean setServer(String ip, int port) {
		m_ip = ip;
		m_port = port;
		return true;
	}

	public String getLastErrorMessage() {
		return m_lastError;
	}

	/** Ends the requests still waiting for a reply, so the program can exit. */
	public static void close() {
		for (Socket socket : s_openSockets) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	/** The request for a function; each parameter is XML text already (see esc). */
	protected static String request(String function, String... parameters) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<API>\n");
		sb.append("<FUNCTION>").append(function).append("</FUNCTION>\n");
		for (String parameter : parameters)
			sb.append("<PARAMETER>").append(parameter).append("</PARAMETER>\n");
		return sb.append("</API>").toString();
	}

	/** Sends a request; the reply's root element when it succeeded, else null with the error kept. */
	protected Element send(String xml) {
		try (Socket socket = new Socket()) {
			s_openSockets.add(socket);
			socket.connect(new InetSocketAddress(m_ip, m_port), 30000);
			socket.setSoTimeout(300000);
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.write(0);
			out.flush();
			Element reply = parse(new String(readAll(socket.getInputStream(), false), StandardCharsets.UTF_8));
			if (!"true".equals(text(reply, "RESULT"))) {
				m_lastError = text(reply, "ERROR");
				return null;
			}
			m_lastError = "";
			return reply;
		} catch (Exception e) {
			m_lastError = e.toString();
			return null;
		} finally {
			s_openSockets.removeIf(Socket::isClosed);
		}
	}

	protected boolean call(String function, String... parameters) {
		return send(request(function, parameters)) != null;
	}

	/** Reads to the end of the stream, or to the first 0 byte when untilZero. */
	public static byte[] readAll(InputStream in, boolean untilZero) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream buffered = new BufferedInputStream(in);
		for (int b = buffered.read(); b >= 0 && !(untilZero && b == 0); b = buffered.read())
			bytes.write(b);
		return bytes.toByteArray();
	}

	public static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** The child elements of a node, all or those of one name. */
	public static List<Element> children(Node node, String name) {
		List<Element> list = new ArrayList<>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && (name == null || name.equals(child.getNodeName())))
				list.add((Element) child);
		return list;
	}

	/** The text of the first child element of that name, "" when there is none. */
	public static String text(Element element, String name) {
		List<Element> list = children(element, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	public static String esc(Object value) {
		if (value == null)
			return "";
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element whose attributes are the public fields of the object (arrays joined by ','). */
	public static String fieldsToXML(String tag, Object object) {
		StringBuilder sb = new StringBuilder("<").append(tag);
		try {
			for (Field field : object.getClass().getFields()) {
				Object value = field.get(object);
				if (value instanceof String[])
					value = String.join(",", (String[]) value);
				sb.append(' ').append(field.getName()).append("=\"").append(esc(value)).append('"');
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sb.append("/>").toString();
	}

	/** Sets the public fields of the object from the attributes fieldsToXML wrote. */
	public static <T> T fieldsFromXML(Element element, T object) {
		try {
			for (Field field : object.getClass().getFields()) {
				String value = element.getAttribute(field.getName());
				Class<?> type = field.getType();
				if (type == String.class)
					field.set(object, value);
				else if (type == String[].class)
					field.set(object, value.isEmpty() ? new String[0] : value.split(","));
				else if (type == int.class)
					field.setInt(object, Integer.parseInt(value));
				else if (type == long.class)
					field.setLong(object, Long.parseLong(value));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}
}
