package com.altebex.samshopersung;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the goods XML files (products.xml, services.xml) into a DOM and returns the text of
 * single nodes.
 */
public class XMLDOMParser {

	/** Parses the whole stream; a stream that is not well-formed XML throws. */
	public Document getDocument(InputStream inputStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		inputStream.close();
		return document;
	}

	/** The text of the first element named tag under item, or "" when item has none. */
	public String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
