/*
 * Turns a sale-list reply into a list of RowDeskSaleList rows, one per "Row" element, by
 * overriding the ResponseBase hooks startDocument1 and startElement1; callers read the result
 * through getListRow.
 */
package com.telvebex.menu.bll;

import com.telvebex.menu.modal.RowDeskSaleList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SaleListResponse extends ResponseBase {
	private List<RowDeskSaleList> listRow = new ArrayList<RowDeskSaleList>();

	public List<RowDeskSaleList> getListRow() {
		return listRow;
	}
	public void setListRow(List<RowDeskSaleList> listRow) {
		this.listRow = listRow;
	}
	private RowDeskSaleList row;
	
	public SaleListResponse(String xmlData) {
		super(xmlData);
	}
	@Override
	 public void startDocument1() {
	   // Empties the list when a document starts, so parsing again with this object does not
	   // append to the rows from an earlier parse.
	   listRow.removeAll(listRow);
    }
	@Override
	public void startElement1(String uri, String localName,
			String qName, Attributes attributes) {
		if (localName.equals("Row")) {
			row = new RowDeskSaleList();
			
			// Attribute names must match the reply exactly, mixed case included; a missing
			// attribute makes getValue return null, and that row field stays null.
			row.setUnitName(attributes.getValue("unitName"));
			row.setHavePrtFlag(attributes.getValue("havePrtFlag"));
			row.setItemSeq(attributes.getValue("itemseq"));
			row.setItemSize(attributes.getValue("itemsize"));
			row.setPluName(attributes.getValue("pluName"));
			row.setPluno(attributes.getValue("pluno"));
			row.setSalePrice(attributes.getValue("SalePrice"));
		    row.setSaleQty(attributes.getValue("saleQty"));
		    row.setSellWay(attributes.getValue("sellWay"));
		    
		    
			listRow.add(row);
		}
	}
}
