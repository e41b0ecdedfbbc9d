package com.ixdavan.mmid.MobileSDK;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for parsing response XML and reading children by exact, case-sensitive tag name.
 */
class GNDOM {
	// Supports xml in String form only.
	static Node parseDOM(String headerString) {
		// returns (unattached) Element document node if successful
		// null otherwise

		// namespace-aware not specified yet (mgr responses have no namespaces)
		// validation not specified yet
		Element result = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations where the parser supports it
		try {
			// Feature name is specific to Xerces-based parsers; one that doesn't know it throws,
			// and parsing continues with DOCTYPE allowed.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); }
		catch (ParserConfigurationException ex) { }
		try {
			DocumentBuilder buildr = factory.newDocumentBuilder();
			// Any parse or I/O error leaves result null, so callers must check.
			Document r = buildr.parse(new InputSource(new StringReader(headerString)));
			result = r.getDocumentElement(); }
		catch (SAXException x) { }
		catch (IOException ex) { }
		catch (ParserConfigurationException ex) { }

		return result;
	}

	static ArrayList<Node> childNodesNamed(Node parent, String name) {
		// return value is NEVER null
		GNAssert.Assert(parent != null, "parent node is null");
		GNAssert.Assert(name != null && name.length() > 0, "tagname is null");

		ArrayList<Node> array = new ArrayList<Node>();
		NodeList all = parent.getChildNodes();
		// Only direct children are compared, not deeper descendants.
		for (int i = 0; i < all.getLength(); i++) {
			Node one = all.item(i);
			if (one.getNodeName().equals(name)) {
				array.add(one); } }

		return array;
	}

	static Node singleChildNodeNamed(Node parent, String name) {
		GNAssert.Assert(parent != null, "parent node is null");
		GNAssert.Assert(name != null && name.length() > 0, "tagname is null");

		// return value is NEVER null
		// one, and only one
		Node one = null;

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals(name)) {
				GNAssert.Assert(one == null, "node with same tagname appears more than once"); // logical error
				one = child; } }

		GNAssert.Assert(one != null, "node with tagname not found"); // logical error
		return one;
	}

	static String getNodeValue(Node node) {
		// multiple child values (e.g. text and cdata) are concatenated
		NodeList children = node.getChildNodes();
		int len = children.getLength();
		String value;

		// No children gives null; one child gives its own value, null if it is an element; several
		// are joined with nulls as "", e.g. text "a" plus CDATA "b" gives "ab".
		if (len == 0) {
			value = null; }
		else if (len == 1) {
			value = node.getFirstChild().getNodeValue(); }
		else {
			StringBuilder builder = new StringBuilder(256);
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				String nodeValue = n.getNodeValue();
				if (nodeValue == null) {
					nodeValue = ""; }
				builder.append(nodeValue); }
			value = builder.toString(); }
		
		return value;
	}

	static String singleChildNodeValue(Node parent, String tagname) {
		Node child = singleChildNodeNamed(parent, tagname);
		String result = getNodeValue(child);

		return result;
	}

	static String optionalSingleChildNodeValue(Node parent, String tagname) {
		ArrayList<Node> nodes = childNodesNamed(parent, tagname);
		// Zero or several matches both give null, so duplicates never reach the assert in
		// singleChildNodeNamed.
		if (nodes.size() != 1) {
			return null; }

		return singleChildNodeValue(parent, tagname);
	}

	static String attributeValue(Node node, String name) {
		// no format/range checking added
		GNAssert.Assert(node != null, "node is null");

		NamedNodeMap attributes = node.getAttributes();
		// Only element nodes have an attribute map.
		GNAssert.Assert(attributes != null, "node has no attributes"); // logical error
		Node attr = attributes.getNamedItem(name);
		return (attr != null) ? attr.getNodeValue() : null;
	}

	/**
	 * Returns {status, diagnostic, response node}; status is OK, ERROR or NO_MATCH, and the node
	 * is null unless exactly one RESPONSE exists.
	 */
	static Object[] parseResponse(Node r) {
		// hint: use parseDOM() to convert a String to (first argument) node DOCUMENT

		// NOTE: r is <RESPONSES> element

		// if (status == ERROR) then diagnostic describes the cause
		// report any allowed status subset here
		String status = null;
		String diagnostic = null;
		Node response = null;

		// logical error if null or not right tagname
		GNAssert.Assert(r != null, "responsesNode node is null");
		GNAssert.Assert(r.getNodeName().equals("RESPONSES"), "expected RESPONSES node");

		ArrayList<Node> responses = childNodesNamed(r, "RESPONSE");
		if (responses.size() == 0 || responses.size() > 1) {
			status = "ERROR"; }
		else {
			response = singleChildNodeNamed(r, "RESPONSE");

			// one, and only one, STATUS attribute at this point
			status = attributeValue(response, "STATUS");
		}
		
		// The RESPONSE element must carry a STATUS attribute.
		if (status.equals("OK")) {
			// no ERROR node
			// no diagnostic extracted
			}
		else if (status.equals("ERROR")) {
			// MESSAGE is looked up under RESPONSES, not under RESPONSE.
			if (childNodesNamed(r, "MESSAGE").size() == 1) {
				diagnostic = singleChildNodeValue(r, "MESSAGE"); } }
		else if (status.equals("NO_MATCH")) {
			// no ERROR node
			// no diagnostic value
			}
		else {
			// Unknown statuses become ERROR, naming the original in the diagnostic.
			diagnostic = "unsupported <RESPONSE> status \"" + status + "\"";
			status = "ERROR"; }

		Object o[] = new Object[3];
		o[0] = status;
		o[1] = diagnostic;
		o[2] = response;
		return o;
	}
}
