/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.tms.api;

import com.syrovia.WorkDefine.Runable;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/** Asks the text-mining analyzer for the streams the mode's language and type bits name. */
public class IN2TMSAnalyzer extends Runable {
	/** One entry a computed stream, keyed by language bit | type bit. */
	public Map<Long, String> getRawStream(String text, long mode) {
		Element reply = send(request("getRawStream", esc(text), esc(mode)));
		if (reply == null)
			return null;
		Map<Long, String> streams = new HashMap<>();
		for (Element stream : children(reply, "STREAM"))
			streams.put(Long.parseLong(stream.getAttribute("KEY")), stream.getTextContent());
		return streams;
	}
}
