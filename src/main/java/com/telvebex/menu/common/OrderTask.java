/*
 * Task whose work step recomputes the shared order's total amount.
 */
package com.telvebex.menu.common;

import com.telvebex.menu.bll.OrderManager;

public class OrderTask extends MenuTaskBase 
{
	
	@Override
	protected void doWork() 
	{
		OrderManager.sharedManager().computeTotalAmount();
	}

}
