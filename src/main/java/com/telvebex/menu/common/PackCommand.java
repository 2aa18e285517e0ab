/*
 * Order-submission command that adds a default remark, manual remark, order detail and unique flow
 * number to MenuCommand. toString writes them as XML: the inherited head, then a ClientCommand
 * element holding the base fields from innerClientCommandNode followed by these four elements in a
 * fixed order.
 */
package com.telvebex.menu.common;

import android.content.Context;
import android.text.TextUtils;

import com.telvebex.core.model.MenuCommand;

public class PackCommand extends MenuCommand 
{
	private String ordRemarkDef;
	private String ordRemarkManual;
	private String orderDetail;
	private String uniqueFlowNo;

	public String getUniqueFlowNo() 
	{
		return uniqueFlowNo;
	}

	public void setUniqueFlowNo(String uniqueFlowNo) 
	{
		this.uniqueFlowNo = uniqueFlowNo;
	}

	public PackCommand(Context _context) 
	{
		super(_context);
	}

	public void setOrdRemarkDef(String ordRemarkDef) 
	{
		this.ordRemarkDef = ordRemarkDef;
	}

	public void setOrdRemarkManual(String ordRemarkManual) 
	{
		this.ordRemarkManual = ordRemarkManual;
	}

	public void setOrderDetail(String orderDetail) 
	{
		this.orderDetail = orderDetail;
	}

	@Override
	public String toString() 
	{
		String command = "";

		// The inherited head text comes before the root element.
		command += head;

		command += "<ClientCommand>";

		// Base command fields such as command name and POS number come from the parent's inner
		// node builder.
		command += innerClientCommandNode();

		command += "<OrdRemarkDef>";
		// The remarks are XML-escaped; a field never set is appended as the text "null".
		command += TextUtils.htmlEncode(String.valueOf(ordRemarkDef));
		command += "</OrdRemarkDef>";

		command += "<OrdRemarkManual>";
		command += TextUtils.htmlEncode(String.valueOf(ordRemarkManual));
		command += "</OrdRemarkManual>";
		
		command += "<UniqueFlowNo>";
		// The flow number is not escaped, and a null value is written as the text "null".
		command += getUniqueFlowNo();
		command += "</UniqueFlowNo>";

		command += "<OrderDetail>";
		// The detail is appended raw, so it must already be well-formed XML content for the
		// ClientCommand to parse.
		command += orderDetail;
		command += "</OrderDetail>";

		command += "</ClientCommand>";

		return command;
	}

}
