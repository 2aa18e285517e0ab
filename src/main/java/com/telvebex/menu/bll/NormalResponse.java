package com.telvebex.menu.bll;

import com.telvebex.menu.common.ResponseBase;

public class NormalResponse extends ResponseBase {

	public NormalResponse(String xmlData) {
		super(xmlData);
	}

}
