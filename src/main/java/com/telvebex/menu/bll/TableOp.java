/*
 * Sends desk and table commands to the server and passes each reply to the registered
 * OperationListeners. Every public method follows the same path: it may register the listener,
 * builds an HttpHelperListener, and hands it to a BllBase post together with a command built by
 * Commands. The callback ignores every status except NetStatusAfterProcess. It wraps the reply in
 * a response object, copies the return message only when the HTTP exchange succeeded, and always
 * notifies listeners. Only refreshDelay changes state here, by replacing mapRow with the latest
 * desk states.
 */
package com.telvebex.menu.bll;

import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.Commands;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.DeskInfo;
import com.telvebex.menu.modal.RowRoomDeskState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableOp extends BllBase {
	public static final int RequestCode_NewTable = 1;  // 开台
	public static final int RequestCode_ChangeTable = 2;  // 换台
	public static final int RequestCode_CombineTable = 3;  // 并台
	public static final int RequestCode_ReNewTable = 4;  // 改台
	public static final int RequestCode_CancelTable = 5;  // 撤台
	public static final int RequestCode_CuiCaiTable = 6;  // 催菜
	public static final int RequestCode_QiCaiTable = 7;  // 起菜
	public static final int RequestCode_TuiCaiTable = 8;  // 退菜
	
	/**
	 * Holds the desk states from the last successful refresh, keyed by desk number. It is empty
	 * until refreshDelay succeeds, and a failed or rejected refresh leaves the previous map in
	 * place.
	 */
	private Map<String, RowRoomDeskState> mapRow;
	
	private DeskInfo deskInfo;

	/**
	 * Returns the map itself, not a copy. Each successful refresh points the field at a new map,
	 * so a reference taken earlier keeps the older states.
	 */
	public Map<String, RowRoomDeskState> getMapRow() {
		return mapRow;
	}
	
	public TableOp() {
		mapRow = new HashMap<String, RowRoomDeskState>();
	}
	
	public TableOp(DeskInfo deskInfo) {
		this.deskInfo = deskInfo;
		mapRow = new HashMap<String, RowRoomDeskState>();
	}

	/**
	 * Asks for the state of all desks after the given delay and rebuilds mapRow from the reply;
	 * delay goes unchanged to beginAsyncPostDelay.
	 */
	public void refreshDelay(OperationListener listener, long delay) {
		// A null listener is allowed: the request still runs, and its event reaches only the
		// listeners registered earlier. The same holds for every method below.
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				// Earlier network stages are ignored, so each request produces at most one event,
				// sent after processing finishes.
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					RoomDeskStateResponse response = new RoomDeskStateResponse(
							event.getResponseString());
					operationEvent.setResponse(response);
					// isSuccess covers the HTTP exchange and isOK covers the server's answer. The
					// map is rebuilt only when both hold, but the event is sent in every case.
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
						boolean ok = response.isOK();
						if (ok) {
							// A fresh map is swapped in rather than the old one cleared, so desks
							// missing from the new reply disappear. If two rows share a desk
							// number, the later row wins: rows A1, A2, A1 give two entries, with
							// A1 holding the third row.
							mapRow = new HashMap<String, RowRoomDeskState>();
							List<RowRoomDeskState> list = response.getListRow();
							for (RowRoomDeskState item : list) {
								mapRow.put(item.getDeskNo(), item);
							}
						}
					}
					// Sent after mapRow is replaced, so a listener that calls getMapRow sees the
					// new states.
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPostDelay(helperListener, Commands.roomDeskStateCommand(), delay);
	}

	/**
	 * Sends tableNo with the member and waiter numbers through kaiTaiCommand. Listeners get a
	 * plain ResponseBase, whose return message is copied only when the exchange succeeded.
	 */
	public void newTable(OperationListener listener, String tableNo,
			String memberNo, String waiterNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					// After a failed exchange the event still carries a response built from the
					// returned string, but no message is set on it.
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.kaiTaiCommand(tableNo,
				memberNo, waiterNo));
	}

	/**
	 * Passes nowTable and then newTable to huanTaiCommand in that order. No local state changes,
	 * so the caller learns the result only from the event.
	 */
	public void changeTable(OperationListener listener, String nowTable,
			String newTable) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.huanTaiCommand(nowTable,
				newTable));
	}
	
	/**
	 * Follows the same flow as changeTable with the same two parameters, but the request comes
	 * from bingTaiCommand.
	 */
	public void combineTable(OperationListener listener, String nowTable,
			String newTable) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.bingTaiCommand(nowTable,
				newTable));
	}

	/**
	 * Takes the same arguments as newTable but builds its request with gaiTaiCommand, so the two
	 * differ only in the command sent.
	 */
	public void reNewTable(OperationListener listener, String tableNo,
			String memberNo, String waiterNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.gaiTaiCommand(tableNo,
				memberNo, waiterNo));
	}

	/**
	 * Needs only the table number, which goes to cheTaiCommand. mapRow is not touched, so the map
	 * shows the change only after a later refreshDelay succeeds.
	 */
	public void cancelTable(OperationListener listener, String tableNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.cheTaiCommand(tableNo));
	}

	/**
	 * Applies to the whole table. catHurry and foodHurry send the same kind of request narrowed to
	 * a category number or a food number.
	 */
	public void deskHurry(OperationListener listener, String tableNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.deskHurryCommand(tableNo));
	}

	/**
	 * catNo is forwarded as given, with no check that it belongs to tableNo.
	 */
	public void catHurry(OperationListener listener, String tableNo, String catNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.catHurryCommand(tableNo, catNo));
	}

	/**
	 * foodNo goes straight into foodHurryCommand together with the table number, without any
	 * check.
	 */
	public void foodHurry(OperationListener listener, String tableNo, String foodNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.foodHurryCommand(tableNo,
				foodNo));
	}

	/**
	 * Mirrors deskHurry but uses deskWakeUpCommand. The three wake-up methods repeat the desk,
	 * category and food scopes of the three hurry methods.
	 */
	public void deskWakeUp(OperationListener listener, String tableNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.deskWakeUpCommand(tableNo));
	}

	/**
	 * Takes the same arguments as catHurry; only the command builder differs.
	 */
	public void catWakeUp(OperationListener listener, String tableNo, String catNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.catWakeUpCommand(tableNo, catNo));
	}

	public void foodWakeUp(OperationListener listener, String tableNo, String foodNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.foodWakeUpCommand(tableNo,
				foodNo));
	}

	/**
	 * Sends a bill-print request for tableNo. Listeners receive only the generic ResponseBase and
	 * its message.
	 */
	public void printBill(OperationListener listener, String tableNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());

					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.printBillCommand(tableNo));
	}
	
	/**
	 * Unlike the other table commands, the reply is parsed into a SaleListResponse. A listener can
	 * cast the event's response to read the rows, which this object does not keep.
	 */
	public void tableSaleList(OperationListener listener, String tableNo) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					SaleListResponse response = new SaleListResponse(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
						
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.deskSaleListCommand(tableNo));
	}
	
	/**
	 * Hands tableNo, goodPluNo, saleQty and reason to tuiCaiCommand as strings, without parsing or
	 * checking any of them.
	 */
	public void tuiCai(OperationListener listener, String tableNo, String goodPluNo, String saleQty, String reason) {
		if (listener != null) {
			this.addOperationListener(listener);
		}
		HttpHelperListener helperListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		};
		beginAsyncPost(helperListener, Commands.tuiCaiCommand(tableNo, goodPluNo, saleQty, reason));
	}
}
