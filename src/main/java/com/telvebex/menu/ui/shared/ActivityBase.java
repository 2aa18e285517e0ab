/*
 * Base activity that puts itself in the application's activity list in onCreate and removes itself
 * in onDestroy. Between onStart and onStop it keeps one broadcast receiver registered. Each intent
 * it receives has its progress and broadcast-name extras turned to "" when absent, then goes to
 * onReceiveBroadcast, which subclasses override to add their own cases. Toast helpers show text
 * through the application object, and the Exception overloads show the exception's message when it
 * has one. A single loading dialog is created on first use and reused after that.
 */
package com.telvebex.menu.ui.shared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.pop.PopList;
import com.telvebex.menu.ui.pop.PopSuit;
import com.telvebex.menu.ui.pop.PopTaste;

public class ActivityBase extends Activity {

    /**
     * Non-null only while registered, so null doubles as the "not registered" flag for both
     * registerBroadcastReceiver and unregisterBroadcastReceiver.
     */
    protected BroadcastReceiver broadcastReceiver;
    /**
     * Stays null until the first showLoading call, so updateLoadingText must not be called before
     * showLoading.
     */
    protected ProgressDialog loadingDialog;
    /**
     * Taken from the static instance that MenuApplication sets in its own onCreate, so it is read
     * after that has run; toasts use it as their context instead of this activity.
     */
    protected MenuApplication menuApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        menuApp = MenuApplication.getApplicationInstance();
        // addActivity skips an activity already in the list, and MenuApplication.exit later
        // finishes every activity added here.
        menuApp.addActivity(this);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Registering here and unregistering in onStop means only started activities react to
        // broadcasts.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {

        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {

        menuApp.removeActivity(this);
        // After onStop the receiver is already null, and the null check in
        // unregisterBroadcastReceiver makes this second call do nothing.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    public void showShortTips(int stringId) {

        Toast.makeText(menuApp, stringId, Toast.LENGTH_SHORT).show();
    }

    public void showShortTips(CharSequence charSequence) {

        Toast.makeText(menuApp, charSequence, Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-null exception with a non-empty message wins over the resource text; for example an
     * exception whose message is "timeout" shows "timeout", while a null exception or an empty
     * message shows the stringId text.
     */
    public void showShortTips(int stringId, Exception ex) {

        if (ex != null) {

            String msg = ex.getMessage();
            if (!StringUtils.isEmptyString(msg)) {

                showShortTips(msg);
                return;
            }
        }

        showShortTips(stringId);
    }

    public void showShortTips(CharSequence charSequence, Exception ex) {

        if (ex != null) {

            String msg = ex.getMessage();
            if (!StringUtils.isEmptyString(msg)) {

                showShortTips(msg);
                return;
            }
        }

        showShortTips(charSequence);
    }

    public void showLongTips(int stringId) {

        Toast.makeText(menuApp, stringId, Toast.LENGTH_LONG).show();
    }

    public void showLongTips(CharSequence charSequence) {

        Toast.makeText(menuApp, charSequence, Toast.LENGTH_LONG).show();
    }

    /**
     * Same choice as the short-toast overloads: the exception message first, otherwise the given
     * resource text, shown with LENGTH_LONG.
     */
    public void showLongTips(int stringId, Exception ex) {

        if (ex != null) {

            String msg = ex.getMessage();
            if (!StringUtils.isEmptyString(msg)) {

                showLongTips(msg);
                return;
            }
        }

        showLongTips(stringId);
    }

    public void showLongTips(CharSequence charSequence, Exception ex) {

        if (ex != null) {

            String msg = ex.getMessage();
            if (!StringUtils.isEmptyString(msg)) {

                showLongTips(msg);
                return;
            }
        }

        showLongTips(charSequence);
    }

    /**
     * 
     * 简单的消息处理，可在子类中重载，方便扩展
     * 
     */
    @SuppressWarnings("rawtypes")
    protected void onReceiveBroadcast(Context context, Intent intent,
            String progress, String broadcast) {

        // broadcast is never null here because the receiver turns a missing extra into "", so
        // equals cannot throw. Each pop-up is started from this activity with a request code from
        // OrderManager; the suit pop-up passes the same code as the taste pop-up.
        if (broadcast.equals(BroadcastCenter.kBroadcastPopItemSize)) {

            PopList.showPopList(ActivityBase.this,
                    getString(R.string.item_size_choose),
                    OrderManager.RequestCode_ItemSize);
        } else if (broadcast.equals(BroadcastCenter.kBroadcastPopFoodTaste)) {

            PopTaste.showPopTaste(ActivityBase.this,
                    OrderManager.RequestCode_FoodTaste);
        } else if (broadcast.equals(BroadcastCenter.kBroadcastPopSuitFood)) {

            PopSuit.showPopSuit(ActivityBase.this,
                    OrderManager.RequestCode_FoodTaste);
        }
    }

    @SuppressWarnings("rawtypes")
    public void broadcast(Class clazz, String broadcast) {

        // The default key is kBroadcastName, the same extra the receiver reads back as the
        // broadcast name.
        BroadcastCenter.sendBroadcastTo(clazz, BroadcastCenter.kBroadcastName,
                broadcast);
    }

    @SuppressWarnings("rawtypes")
    public void broadcast(Class clazz, String key, String broadcast) {

        BroadcastCenter.sendBroadcastTo(clazz, key, broadcast);
    }

    /**
     * 广播给本类对象进行处理
     * 
     */
    public void broadcast(String broadcast) {

        // Passes ActivityBase.class, the class whose name every receiver in this class registers
        // as its action.
        BroadcastCenter.sendBroadcastTo(ActivityBase.class,
                BroadcastCenter.kBroadcastName, broadcast);
    }

    public void unregisterBroadcastReceiver() {

        if (broadcastReceiver != null) {

            unregisterReceiver(broadcastReceiver);
            // Clearing the field lets a later onStart register a fresh receiver and makes a
            // repeated unregister call do nothing.
            broadcastReceiver = null;
        }
    }

    public void registerBroadcastReceiver() {

        // The null check keeps repeated onStart calls from registering a second receiver.
        if (broadcastReceiver == null) {

            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String progress = intent.getStringExtra(BroadcastCenter.kProgress);
                    String broadcast = intent
                            .getStringExtra(BroadcastCenter.kBroadcastName);
                    // Turning null into "" lets overrides of onReceiveBroadcast compare strings
                    // without null checks.
                    progress = (progress == null) ? "" : progress;
                    broadcast = (broadcast == null) ? "" : broadcast;
                    onReceiveBroadcast(context, intent, progress, broadcast);
                }
            };

            final IntentFilter intentFilter = new IntentFilter();
            // The action is the base class name, not getClass().getName(), so every subclass
            // instance listens on one shared action.
            intentFilter.addAction(ActivityBase.class.getName());
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * 显示加载条
     * 
     * @param cancelable 是否可取消，true可取消，false不可取消
     */
    public void showLoading(boolean cancelable) {

        showLoading(R.string.loading, cancelable);
    }

    /**
     * 显示加载条
     * 
     * @param loadingText 显示的加载文字
     * @param cancelable 是否可取消，true可取消，false不可取消
     */
    public void showLoading(int loadingText, boolean cancelable) {

        // Every call resets both the message and the cancel behaviour, because the same dialog
        // object is reused across calls.
        if (loadingDialog == null) {

            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(getString(loadingText));
        if (!cancelable) {

            // 不能按返回键取消
            loadingDialog.setCancelable(false);
            // 点屏幕不能取消
            loadingDialog.setCanceledOnTouchOutside(false);
            // Returning true consumes SEARCH and BACK so neither closes the dialog; every other
            // key returns false and keeps its normal handling.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {

                    if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                            || (keyCode == KeyEvent.KEYCODE_BACK)) {

                        return true;
                    }
                    return false;
                }
            });
        } else {
            loadingDialog.setCancelable(true);
            // Removes a key listener left by an earlier non-cancelable call, so that Back can
            // close the dialog again.
            loadingDialog.setOnKeyListener(null);
        }
        loadingDialog.show();
    }

    /**
     * 修改加载条显示提示文字显示时可用来显示加载进度
     * 
     * @param loadingText
     */
    public void updateLoadingText(String loadingText) {

        // Changes the text of the dialog that showLoading created, without showing or hiding it.
        loadingDialog.setMessage(loadingText);
    }

    /**
     * 隐藏加载框
     * 
     */
    public void hideLoading() {

        // Does nothing when showLoading was never called; dismiss keeps the dialog object for the
        // next showLoading call.
        if (loadingDialog != null) {

            loadingDialog.dismiss();
        }
    }
}
