/*
 * Turns the category index into PictureInfo objects. parse hands the stream to a new SAX parser
 * with this object as its handler, and startElement adds one entry for each category element.
 * getResult then returns the list that was built. Call parse before getResult; a second parse on
 * the same instance appends to that same list.
 */
package com.MySAXParser;

import com.MyInfo.PictureInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the category index, &lt;categories&gt;&lt;category name="" count="" url=""/&gt;...,
 * into one PictureInfo a category, in document order.
 */
public class MySAXParser extends DefaultHandler {
	private List<PictureInfo> list = new ArrayList<PictureInfo>();

	public void parse(InputStream input) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(input, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The check is on the qualified name. An attribute that is absent comes through as null
		// from getValue.
		if ("category".equals(qName)) {
			list.add(new PictureInfo(attributes.getValue("name"), attributes.getValue("count"),
					attributes.getValue("url")));
		}
	}

	public List<PictureInfo> getResult() {
		return list;
	}
}
