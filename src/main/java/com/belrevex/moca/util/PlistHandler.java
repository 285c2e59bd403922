/*
 * Builds Java collections from property-list XML during a SAX parse. startElement opens a
 * container or starts a text buffer, and characters fills that buffer. endElement turns the
 * buffered text into a value and adds it to the innermost open container. The last container to
 * close, or a lone top-level value, becomes root.
 */
package com.belrevex.moca.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for property-list XML: an &lt;array&gt; becomes an ArrayList&lt;Object&gt;, a
 * &lt;dict&gt; a HashMap&lt;String, Object&gt;, &lt;string&gt;/&lt;date&gt;/&lt;data&gt; a
 * String, &lt;integer&gt; a Long, &lt;real&gt; a Double, &lt;true/&gt; and &lt;false/&gt; a
 * Boolean.
 */
public class PlistHandler extends DefaultHandler {
	private final LinkedList<Object> stack = new LinkedList<Object>();
	/**
	 * Holds, for each open container, the key it will be stored under in its parent, because keys
	 * read inside the container overwrite key before it closes.
	 */
	private final LinkedList<String> pendingKeys = new LinkedList<String>();
	private String key = null;
	private StringBuilder text = null;
	private Object root = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = qName != null && qName.length() > 0 ? qName : localName;
		if ("dict".equals(name)) {
			push(new HashMap<String, Object>());
		} else if ("array".equals(name)) {
			push(new ArrayList<Object>());
		} else if ("true".equals(name)) {
			add(Boolean.TRUE);
		} else if ("false".equals(name)) {
			add(Boolean.FALSE);
		} else if (!"plist".equals(name)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			// SAX may split one element's text over several calls, so the pieces are appended
			// rather than assigned.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName != null && qName.length() > 0 ? qName : localName;
		if ("dict".equals(name) || "array".equals(name)) {
			Object done = stack.pop();
			// Restores the parent's key. For <dict><key>cities</key><array>…</array></dict>, push
			// saved "cities", and here it comes back, so the finished array is put under "cities".
			key = pendingKeys.pop();
			if (stack.isEmpty()) {
				root = done;
			} else {
				add(done);
			}
		} else if ("key".equals(name)) {
			key = text.toString();
			text = null;
		} else if ("string".equals(name) || "date".equals(name) || "data".equals(name)) {
			add(text.toString());
			text = null;
		} else if ("integer".equals(name)) {
			add(Long.valueOf(text.toString().trim()));
			text = null;
		} else if ("real".equals(name)) {
			add(Double.valueOf(text.toString().trim()));
			text = null;
		}
	}

	private void push(Object container) {
		pendingKeys.push(key == null ? "" : key);
		key = null;
		stack.push(container);
	}

	@SuppressWarnings("unchecked")
	private void add(Object value) {
		if (stack.isEmpty()) {
			root = value;
			return;
		}
		Object top = stack.peek();
		// Lists ignore keys. A dict value with no key before it is dropped, and a used key is
		// cleared so that each key names only one value.
		if (top instanceof ArrayList) {
			((ArrayList<Object>) top).add(value);
		} else if (top instanceof HashMap && key != null) {
			((HashMap<String, Object>) top).put(key, value);
			key = null;
		}
	}

	/**
	 * The document's top element when it is an array, else null.
	 */
	public Object getArrayResult() {
		return root instanceof ArrayList ? root : null;
	}
}
