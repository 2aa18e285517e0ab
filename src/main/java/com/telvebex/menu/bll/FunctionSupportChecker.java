/*
 * Decides whether the store's data version is new enough for the ZengSong feature by comparing it
 * with the fixed minimum Min_Ver_ZengSong.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.dal.StoreInfo;

/**
 * 以getSharedChecker()来访问
 */
public class FunctionSupportChecker extends BllBase {

	private final long Min_Ver_ZengSong = 20150412;

	private static FunctionSupportChecker checker = new FunctionSupportChecker();

	public FunctionSupportChecker() {

	}

	public FunctionSupportChecker getSharedChecker() {
		return checker;
	}

	public boolean checkIsSupportZengSong() {
		boolean support = false;
		StoreInfo sinfo = new StoreInfo().DataVerInfo();
		if (sinfo !=null &&
				!StringUtils.isEmptyString(sinfo.Value)) {
			sinfo.Value = sinfo.Value.replaceAll("V", "");
			// Every V is removed before parsing, and the stripped text is written back to
			// sinfo.Value. Text that parseToLong cannot read gets the fallback 0, which fails the
			// check.
			long ver =StringUtils.parseToLong(sinfo.Value,0);
			if (ver>=Min_Ver_ZengSong)
				support = true;
		}
		return support;
	}
}
