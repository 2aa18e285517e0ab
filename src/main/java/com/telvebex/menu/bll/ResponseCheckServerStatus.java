/*
 * Reads the ServerDogNo and ServerVer attributes of a ParaList element into a ParaList.
 * getParaList triggers the lazy parse first, so the values are filled on the first call.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.ParaList;

import org.xml.sax.Attributes;

public class ResponseCheckServerStatus extends ResponseBase {
	private ParaList paraList = new ParaList();	
	public ParaList getParaList()
	{
		startParse();
		return paraList;
	}	
	public ResponseCheckServerStatus(String xmlData) {
		super(xmlData);
	}
	
	@Override
	public void startDocument1() {
		paraList = new ParaList();
	}
	
	@Override
	public void startElement1(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("ParaList")) {
			paraList.setServerDogNo(attributes.getValue("ServerDogNo"));
			paraList.setServerVer(attributes.getValue("ServerVer"));
		}
	}
}
