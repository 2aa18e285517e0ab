/*
 * Keeps an update description as XML text and reads version, build, name, url and msg from it
 * lazily. Each getter of those fields calls startParse, which parses the text once with SAX and
 * fills the fields through the inner handler. Parsing overwrites a value set earlier through a
 * setter if the XML has that element. getTitle and getDisplayMessage read the msg and version
 * fields directly without parsing, so one of the getters must run first for them to see parsed
 * values. Parsing never sets newVersionAvailable.
 */
package com.telvebex.menu.modal;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.dal.DalBase;
import com.telvebex.menu.ui.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Update Info
 */
public class UpdateInfo extends DalBase {

	private String xmlData;
	private String version;
	private String build;
	private String name;
	private String url;
	private String msg;
	/**
	 * This flag is set before parsing begins, so a parse that fails is not tried again. If xmlData
	 * is empty, the flag stays false.
	 */
	private boolean isParsed;
	private boolean newVersionAvailable;
	private StringBuilder builder;
 
	public String getTitle(){
		// When msg is empty, the title is a plain tips label and getDisplayMessage shows the
		// version prompt instead.
		return StringUtils.isEmptyString(msg)? menuApp.getString(R.string.tips):menuApp.getString(R.string.new_version)+" ("+version+") ，"+menuApp.getString(R.string.new_version_yn);
	}
	
	public String getDisplayMessage(){
		return StringUtils.isEmptyString(msg)? menuApp.getString(R.string.new_version)+" ("+version+") ，"+menuApp.getString(R.string.new_version_yn):msg;
	}
	
	public String getVersion() {
		startParse();
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuild() {
		startParse();
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getName() {
		startParse();
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		startParse();
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		startParse();
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isNewVersionAvailable() {
		return newVersionAvailable;
	}

	public void setNewVersionAvailable(boolean newVersionAvailable) {
		this.newVersionAvailable = newVersionAvailable;
	}

	public UpdateInfo(String xmlData) {
		this.xmlData = xmlData;
	}

	private void startParse() {
		if (isParsed == false && StringUtils.isEmptyString(xmlData) == false) {
			isParsed = true;
			// An exception is printed and then swallowed. Fields filled before the failure keep
			// their values, and the others stay null.
			try {
				InputStream is = new ByteArrayInputStream(xmlData.getBytes());
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// endElement matches on localName, which is filled only when the parser processes
				// namespaces.
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(is, new MyHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyHandler extends DefaultHandler {

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every external entity or DTD resolves to empty input, so parsing reads nothing
			// beyond xmlData.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing the text at each start tag means endElement sees only the text since the
			// latest start tag. For example, <info><version>1.2</version></info> sets version to
			// "1.2".
			builder.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// One element's text can arrive in several chunks, so the chunks are appended rather
			// than assigned.
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Names are matched case-sensitively. Other elements are ignored, and a repeated
			// element overwrites the earlier value.
			if (localName.equals("version")) {
				setVersion(builder.toString());
			} else if (localName.equals("name")) {
				setName(builder.toString());
			} else if (localName.equals("url")) {
				setUrl(builder.toString());
			} else if (localName.equals("msg")) {
				setMsg(builder.toString());
			} else if (localName.equals("build")) {
				setBuild(builder.toString());
			}
		}
	}

}
