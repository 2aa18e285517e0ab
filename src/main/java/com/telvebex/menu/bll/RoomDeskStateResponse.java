/*
 * Parses a room and desk state XML reply into RowRoomDeskState objects, one per Row element,
 * through the startDocument1 and startElement1 callbacks, and exposes them through listRow.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.RowRoomDeskState;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RoomDeskStateResponse extends ResponseBase {

	private RowRoomDeskState row;
	private List<RowRoomDeskState> listRow = new ArrayList<RowRoomDeskState>();

	public List<RowRoomDeskState> getListRow() {
		return listRow;
	}

	public void setListRow(List<RowRoomDeskState> listRow) {
		this.listRow = listRow;
	}

	public RoomDeskStateResponse(String xmlData) {
		super(xmlData);
	}

	/**
	 * Empties the list at document start, so rows from an earlier parse are not kept.
	 */
	public void startDocument1() {
		//相当于置空
		listRow.removeAll(listRow);
	}

	public void startElement1(String uri, String localName, String qName,
			Attributes attributes) {
		// Each Row's deskNo, deskName, custNumber, TotalAmt and useIndex attributes fill one row,
		// with null for any attribute that is absent.
		if (localName.equals("Row")) {
			row = new RowRoomDeskState();

			row.setDeskNo(attributes.getValue("deskNo"));
			row.setDeskName(attributes.getValue("deskName"));
			row.setCustNumber(attributes.getValue("custNumber"));
			row.setTotalAmt(attributes.getValue("TotalAmt"));
			row.setUseIndex(attributes.getValue("useIndex"));
			
			listRow.add(row);
		}
	}

}
