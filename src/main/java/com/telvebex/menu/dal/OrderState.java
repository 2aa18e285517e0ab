/*
 * Lists three order states with no fields or behavior; values compare by identity and their
 * ordinals follow declaration order.
 */
package com.telvebex.menu.dal;

public enum OrderState {
	OrderStateJiQi,
    /** 等叫点菜 **/
	OrderStateDengJiao,
    /** 暂缓出菜 **/
	OrderStateBuChu
}
