/*
 * Collects one GuQingListItem per Row element, copying its quantity, food and unit attributes. An
 * attribute missing from a row comes back from the SAX Attributes lookup as null and is passed on
 * as such. getListRow returns the list without starting the parse, so a ResponseBase getter like
 * isOK must be called first.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.GuQingListItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ResponseGuQing extends ResponseBase {
	private GuQingListItem guQingListItem ;
	private List<GuQingListItem> listRow = new ArrayList<GuQingListItem>();

	public List<GuQingListItem> getListRow() {
		return listRow;
	}

	public void setListRow(List<GuQingListItem> listRow) {
		this.listRow = listRow;
	}

	public ResponseGuQing(String xmlData) {
		super(xmlData);
	}

	@Override
	public void startDocument1() {
		// Clears whatever list is held, including one given through setListRow, before rows are
		// added.
		listRow.removeAll(listRow);
	}

	@Override
	public void startElement1(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("Row")) {
			guQingListItem = new GuQingListItem();
			guQingListItem.setAlterQty(attributes.getValue("AlterQty"));
			guQingListItem.setFoodName(attributes.getValue("foodName"));
			guQingListItem.setFoodno(attributes.getValue("foodno"));
			guQingListItem.setInitQty(attributes.getValue("InitQty"));
			guQingListItem.setItemsize(attributes.getValue("itemsize"));
			guQingListItem.setLeftQty(attributes.getValue("leftQty"));
			guQingListItem.setSaleQty(attributes.getValue("SaleQty"));
			guQingListItem.setUnitName(attributes.getValue("unitName"));
			listRow.add(guQingListItem);
		}
	}
}
