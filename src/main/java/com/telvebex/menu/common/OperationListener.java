package com.telvebex.menu.common;

/**
 * Callback for a finished operation; the event holds the result, response or error.
 */
public interface OperationListener 
{
	/**
	 * 操作完成后发生的事件
	 * 
	 * @param operationEvent : 完成后返回的数据
	 */
	public void whenFinished(OperationEvent operationEvent);

}
