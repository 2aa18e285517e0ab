/*
 * Parses a gq food list XML reply into RowGqFoodList objects, one per Row element, through the
 * startDocument1 and startElement1 callbacks.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.RowGqFoodList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class GqResponse extends ResponseBase {

	private RowGqFoodList row;
	private List<RowGqFoodList> listRow = new ArrayList<RowGqFoodList>();

	public List<RowGqFoodList> getListRow() {
		return listRow;
	}

	public void setListRow(List<RowGqFoodList> listRow) {
		this.listRow = listRow;
	}

	public GqResponse(String xmlData) {
		super(xmlData);
	}

	/**
	 * Empties listRow at document start, so a second parse does not append to the rows of the
	 * first.
	 */
	public void startDocument1() {
        //置空
		listRow.removeAll(listRow);
	}

	public void startElement1(String uri, String localName, String qName,
			Attributes attributes) {
		// Attribute names are case-sensitive and mixed-case, for example AlterQty but foodName; an
		// absent attribute passes null to its setter.
		if (localName.equals("Row")) {
			row = new RowGqFoodList();
			row.setAlterQty(attributes.getValue("AlterQty"));
			row.setFoodName(attributes.getValue("foodName"));
			row.setFoodno(attributes.getValue("foodno"));
			row.setInitQty(attributes.getValue("InitQty"));
			row.setItemsize(attributes.getValue("itemsize"));
			row.setLeftQty(attributes.getValue("leftQty"));
			row.setSaleQty(attributes.getValue("SaleQty"));
			row.setUnitName(attributes.getValue("unitName"));
			listRow.add(row);
		}
	}

}
