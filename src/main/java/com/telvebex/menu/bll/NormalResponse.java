/*
 * Wraps an XML reply using only ResponseBase's parsing, adding no fields.
 */
package com.telvebex.menu.bll;


public class NormalResponse extends ResponseBase {

	public NormalResponse(String xmlData) {
		super(xmlData);
	}

}
