/*
 * Holds an XML reply string and parses it lazily with SAX the first time a getter needs data,
 * filling ReturnCode, ReturnValue and ReturnMsg from elements of those names. Subclasses hook into
 * the parse through the empty startDocument1, startElement1, characters1 and endElement1 methods,
 * which the inner handler calls after its own work. Subclasses can also read the shared builder,
 * which holds the text seen since the latest start tag.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseBase {
	private String returnCode;
	private String returnValue;
	private String returnMsg;
	protected String xmlData;
	protected StringBuilder builder;
	
	public String getReturnCode() {
		startParse();
		return returnCode;
	}

	public String getReturnValue() {
		startParse();
		return returnValue;
	}

	public String getReturnMsg() {
		startParse();
		return returnMsg;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
	
	/**
	 * Returns true only when the parsed ReturnCode is exactly "0". An absent element or empty
	 * input leaves the code null, which gives false.
	 */
	public boolean isOK(){
		String retCode = getReturnCode();
		return retCode != null && retCode.equals("0");
	}

	public ResponseBase(String xmlData) {
		this.xmlData = xmlData==null ? "" : xmlData;
	}
	
	private boolean isParsed;
	
	protected void startParse(){
		// Empty input is never parsed, so every field keeps its default.
		if (isParsed || StringUtils.isEmptyString(xmlData)) {
			return;
		}
		// The flag is set before parsing starts, so a reply that fails to parse is not parsed
		// again. Later getters return whatever was set before the failure.
		isParsed = true;
		try {
			InputStream in = new ByteArrayInputStream(xmlData.getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which the handlers compare
			// against element names without any prefix.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new MyHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startDocument1(){
		
	}
	
	public void startElement1(String uri, String localName, String qName,
			Attributes attributes){
		
	}
	
	public void characters1(char[] ch, int start, int length){
		
	}
	
	public void endElement1(String uri, String localName, String qName){
		
	}
	
	private class MyHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			builder = new StringBuilder();
			startDocument1();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing here means that at endElement the builder holds only the text after the
			// most recent start tag, e.g. "0" for <ReturnCode>0</ReturnCode>.
			builder.setLength(0);
			startElement1(uri, localName, qName, attributes);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			builder.append(ch, start, length);
			characters1(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (localName.equals("ReturnCode")) {
				setReturnCode(builder.toString());
			}
			else if (localName.equals("ReturnValue")) {
				setReturnValue(builder.toString());
			}
			else if (localName.equals("ReturnMsg")) {
				setReturnMsg(builder.toString());
			}
			endElement1(uri, localName, qName);
		}
	}
}
