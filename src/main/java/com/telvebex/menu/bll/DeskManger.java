/*
 * Sends desk operations to the server and reports each outcome to registered listeners. Every
 * public operation follows the same path: it registers the optional listener, builds a MenuCommand
 * with CommandHelper from menuApp and its arguments, and starts an asynchronous post through the
 * base class. When the callback reports NetStatusAfterProcess, it wraps the reply in an
 * OperationEvent and hands it to sendEventToListener. Only refreshDelay keeps any state. On a
 * successful reply it rebuilds mapRow, the lookup from desk number to DeskInfo that getMapRow
 * exposes.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.model.MenuCommand;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.DeskInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌台管理器
 */
public class DeskManger extends BllBase {

	/**
	 * 开台请求代码
	 */
	public static final int RequestCode_NewTable = 1;
	/**
	 * 换台请求代码
	 */
	public static final int RequestCode_ChangeTable = 2;
	/**
	 * 并台请求代码
	 */
	public static final int RequestCode_CombineTable = 3;
	/**
	 * 改台请求代码
	 */
	public static final int RequestCode_ReNewTable = 4;
	/**
	 * 撤台请求代码
	 */
	public static final int RequestCode_CancelTable = 5;

	/**
	 * 催菜请求代码
	 */
	public static final int RequestCode_CuiCaiTable = 6;
	/**
	 * 起菜请求代码
	 */
	public static final int RequestCode_QiCaiTable = 7;
	/**
	 * 退菜请求代码
	 */
	public static final int RequestCode_TuiCaiTable = 8;
	/**
	 * 称重菜
	 */
	public static final int RequestCode_ChengZhongTable = 9;

	/**
	 * 通过DeskInfo构造对象
	 * 
	 * @param deskInfo
	 */
	public DeskManger(DeskInfo deskInfo) {
		// Keeps the desk passed in. The map is still created here, so both constructors leave
		// mapRow non-null.
		this.deskInfo = deskInfo;
		// The map starts empty, so getMapRow returns an empty map rather than null until a refresh
		// succeeds.
		mapRow = new HashMap<String, DeskInfo>();
	}

	/**
	 * Same as the DeskInfo constructor, except that deskInfo stays null.
	 */
	public DeskManger() {
		mapRow = new HashMap<String, DeskInfo>();
	}
	
	/**
	 * Maps desk number to desk state and is filled only by refreshDelay. If a reply lists the same
	 * desk number twice, the later entry wins because put overwrites the earlier one.
	 */
	private Map<String,DeskInfo> mapRow;

	/**
	 * Returns the current map object itself. A later successful refresh assigns a new map, so a
	 * reference taken from an earlier call keeps showing the old snapshot.
	 */
	public Map<String,DeskInfo> getMapRow() {
		return mapRow;
	}

	/**
	 * Set only by the one-argument constructor.
	 */
	private DeskInfo deskInfo;

	/**
	 * 刷新所有桌台状态
	 */
	public void refreshDelay(OperationListener listener,
			final long timeDelayMm) {

		// A null listener is allowed. The request still runs, and no listener is added.
		if (listener != null)
			this.addOperationListener(listener);

		// timeDelayMm is passed unchanged to beginAsyncPostDelay together with the room desk state
		// command. This method does no timing of its own.
		this.beginAsyncPostDelay(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				// Only the NetStatusAfterProcess report produces an event; reports with any other
				// status are ignored.
				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					// The reply is parsed and attached even when the HTTP exchange failed, so the
					// event carries a response object on every path through this callback.
					ResponseDeskInfo r = new ResponseDeskInfo(
							e.getResponseString());
					ev.setResponse(r);
					// There are two separate checks. isSuccess reflects the network outcome, and
					// isOK is read from the parsed reply.
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
						boolean success = r.isOK();
						if (success) {
							// A new map replaces the old one instead of being cleared and
							// refilled, so desks missing from the latest reply drop out. If either
							// check fails, the previous map stays as it was.
							mapRow = new HashMap<String,DeskInfo>();
							List<DeskInfo> listRow = r.getListDeskInfo();
							for (DeskInfo di : listRow) {
								mapRow.put(di.getDeskNo(), di);
							}
						}
					}
					// The event is sent after the map is rebuilt, so a listener reading getMapRow
					// sees the new state. It is also sent on failure, and then its message is left
					// unset.
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.roomDeskStateCommand(menuApp), timeDelayMm);
	}

	/**
	 * 开台
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void newTable(OperationListener listener, String deskNo,
			String cusNum, String person) {
		if (listener != null)
			this.addOperationListener(listener);

		// cusNum and person go into kaiTaiCommand exactly as given; nothing is validated here.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					// This method reads only the return message from the reply, while the event
					// carries the whole object for the listener to inspect.
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					// The event is also sent when isSuccess is false. The listener then gets the
					// parsed response without a message.
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.kaiTaiCommand(menuApp, deskNo, cusNum, person));
	}

	/**
	 * 换台
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void changeTable(OperationListener listener, String deskNo,
			String newDeskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// deskNo and newDeskNo are passed to huanTaiCommand in that order, so swapping them
		// reverses the move.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.huanTaiCommand(menuApp, deskNo, newDeskNo));
	}

	/**
	 * 并台
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void combineTable(OperationListener listener, String deskNo,
			String newDeskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// Takes the same two desk numbers as changeTable but builds bingTaiCommand instead.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.bingTaiCommand(menuApp, deskNo, newDeskNo));
	}

	/**
	 * 改台
	 * 
	 * @param listener
	 */
	public void reNewTable(OperationListener listener, String newDeskNo,
			String cusNum, String person) {
		if (listener != null)
			this.addOperationListener(listener);

		// Unlike the other desk operations, this one takes no current desk number. Only newDeskNo,
		// cusNum and person reach gaiTaiCommand.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.gaiTaiCommand(menuApp, newDeskNo, cusNum, person));
	}

	/**
	 * 撤台
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void cancelTable(OperationListener listener, String deskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// Only the desk number is sent, and nothing local such as mapRow is updated; a
		// refreshDelay call is needed to see the new desk state.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.cheTaiCommand(menuApp, deskNo));
	}

	/**
	 * 整台催菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void deskHurry(OperationListener listener, String deskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// The three hurry variants differ only in scope: deskHurry covers the whole desk, catHurry
		// a category, and foodHurry one food number. Each builds its own CommandHelper command.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.deskHurryCommand(menuApp, deskNo));
	}

	/**
	 * 分类催菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void catHurry(OperationListener listener, String deskNo,
			String catNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// catNo selects the category within deskNo.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.catHurryCommand(menuApp, deskNo, catNo));
	}

	/**
	 * 指定菜品催菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void foodHurry(OperationListener listener, String deskNo,
			String foodNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// foodNo selects the single food within deskNo.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.foodHurryCommand(menuApp, deskNo, foodNo));
	}

	/**
	 * 整台起菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void deskWakeUp(OperationListener listener, String deskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// The wake-up variants mirror the hurry ones in scope: the whole desk here, a category in
		// catWakeUp, and one food in foodWakeUp.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.deskWakeUpCommand(menuApp, deskNo));
	}

	/**
	 * 分类起菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void catWakeUp(OperationListener listener, String deskNo,
			String catNo) {
		if (listener != null)
			this.addOperationListener(listener);

		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.catWakeUpCommand(menuApp, deskNo, catNo));
	}

	/**
	 * 指定菜品起菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void foodWakeUp(OperationListener listener, String deskNo,
			String foodNo) {
		if (listener != null)
			this.addOperationListener(listener);

		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.foodWakeUpCommand(menuApp, deskNo, foodNo));
	}

	/**
	 * 打印账单
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void printBill(OperationListener listener, String deskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		// Nothing from the reply is stored locally; the caller learns the outcome only through the
		// event.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.printBillCommand(menuApp, deskNo));
	}

	/**
	 * 获取桌台消费清单
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void tableSaleList(OperationListener listener, String deskNo) {
		if (listener != null)
			this.addOperationListener(listener);

		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					// The reply is parsed as ResponseSaleList so the listener can read the desk's
					// sale list from the event's response. Unlike refreshDelay, this method caches
					// nothing in the manager.
					ResponseSaleList r = new ResponseSaleList(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.deskSaleListCommand(menuApp, deskNo));
	}

	/**
	 * 桌台退菜
	 * 
	 * @param listener
	 * @param deskNo
	 */
	public void tuiCai(OperationListener listener, String deskNo,
			String foodNo, String qty, String realName, String itemSeq, String cashierID) {
		if (listener != null)
			this.addOperationListener(listener);

		// The command is built before the post starts, and the overload is chosen by cashierID. An
		// empty cashierID uses the overload without it; otherwise cashierID is passed right after
		// menuApp.
		MenuCommand cmd ;
		if (StringUtils.isEmptyString(cashierID)) {
			cmd = CommandHelper.tuiCaiCommand(menuApp, deskNo, foodNo, qty,
					realName,itemSeq);
		}else {
			cmd = CommandHelper.tuiCaiCommand(menuApp, cashierID, deskNo, foodNo, qty,
					realName,itemSeq);
		}
		
		// cmd is sent exactly as chosen above, and the callback handles both overloads the same
		// way.
		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				cmd);
	}
	
	/**
	 * 称重
	 * @param listener
	 * @param deskNo
	 */
	public void chengZhong(OperationListener listener, String deskNo,
			String foodNo, String qty,String itemseq) {
		if (listener != null)
			this.addOperationListener(listener);
		
		// qty and itemseq pass through to chengZhongCommand as text, without parsing or checks.
		this.beginAsyncPost(new HttpHelperListener() {
			
			@Override
			public void reportProcess(HttpEvent e) {
				
				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					
					OperationEvent ev = new OperationEvent(e);
					ResponseBase r = new ResponseBase(e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
					}
					sendEventToListener(ev);
				}
			}
		},
				CommandHelper.chengZhongCommand(menuApp, deskNo, foodNo, qty,itemseq));
	}
}
