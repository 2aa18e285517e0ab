/*
 * Turns each Row element of the reply into a DeskInfo built from the row's attributes, and
 * collects them in document order. getListDeskInfo does not start the parse, so the list stays
 * empty until a ResponseBase getter such as isOK has run.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.DeskInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ResponseDeskInfo extends ResponseBase {
	private DeskInfo deskInfo;
	private List<DeskInfo> listDeskInfo = new ArrayList<DeskInfo>();

	public List<DeskInfo> getListDeskInfo() {
		return listDeskInfo;
	}

	public void setListDeskInfo(List<DeskInfo> listDeskInfo) {
		this.listDeskInfo = listDeskInfo;
	}

	public ResponseDeskInfo(String xmlData) {
		super(xmlData);
	}

	@Override
	public void startDocument1() {
		// Empties the list at the start of the parse, before any rows are added.
		listDeskInfo.removeAll(listDeskInfo);
	}

	@Override
	public void startElement1(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("Row")) {
			deskInfo = new DeskInfo();
			deskInfo.setDeskNo(attributes.getValue("deskNo"));
			deskInfo.setDeskName(attributes.getValue("deskName"));
			deskInfo.setCustNumber(attributes.getValue("custNumber"));
			deskInfo.setTotalAmt(attributes.getValue("TotalAmt"));
			deskInfo.setUseIndex(attributes.getValue("useIndex"));
			listDeskInfo.add(deskInfo);
		}

	}
}
