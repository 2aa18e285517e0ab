/*
 * Sets up a change-password form inflated into a given parent view and handles its submit button.
 * setup() inflates the form. The button's click handler checks the entries in order and stops at
 * the first failure with a short tip: the MD5 of the typed old password must equal the stored user
 * password, the new password must be non-empty, and both new entries must match. Only then does it
 * send the user code and new password through LoginManager and show whatever message the result
 * carries.
 */
package com.telvebex.menu.ui.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.ActivityBase;

public class ChangePassword {

    private Context context;

    private ViewGroup rootView;
    private LayoutInflater layoutInflater;

    private LinearLayout pwdLayout;

    private ActivityBase activity;

    public ChangePassword(Context context, ActivityBase activity, ViewGroup rootView) {
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setup() {
        // Clearing the cached layout makes every setup() call inflate a fresh copy of the form
        // into rootView.
        pwdLayout = null;
        getChgPwdLayout();

        final EditText edtOld = (EditText) pwdLayout.findViewById(R.id.oldPwd);
        final EditText edtNew = (EditText) pwdLayout.findViewById(R.id.newPwd);
        final EditText edtNewAgain = (EditText) pwdLayout.findViewById(R.id.newPwd2);
        final Button btn = (Button) pwdLayout.findViewById(R.id.changePassword);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the old password is hashed here, because the stored value it is compared
                // with is held in that form; the new password is passed to LoginManager as typed.
                String oldPwd = StringUtils.toMD5String(edtOld.getText().toString());
                String newPwd = edtNew.getText().toString();
                String newPwdAgain = edtNewAgain.getText().toString();
                if (!oldPwd.equals(ConfigManager.sharedConfig().getUserPwd())) {
                    activity.showShortTips(R.string.old_password_error);
                    return;
                }
                if (StringUtils.isEmptyString(newPwd)) {
                    activity.showShortTips(R.string.input_new_password);
                    return;
                }
                if (!newPwd.equals(newPwdAgain)) {
                    activity.showShortTips(R.string.input_again_error);
                    return;
                }
                LoginManager manager = new LoginManager();
                manager.setUserCode(ConfigManager.sharedConfig().getUserCode());
                manager.setPassword(newPwd);
                activity.showLoading(false);
                manager.changePassword(new OperationListener() {
                    @Override
                    public void whenFinished(OperationEvent result) {
                        // Runs for both success and failure; either way the loading indicator is
                        // hidden and the result's message is shown.
                        activity.hideLoading();
                        activity.showShortTips(result.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Get change password linear layout.
     *
     * @return LinearLayout
     */
    private LinearLayout getChgPwdLayout() {
        if (pwdLayout == null) {
            View root = layoutInflater.inflate(R.layout.change_password, rootView);
            pwdLayout = (LinearLayout) root.findViewById(R.id.pwdLayout);
        }
        return pwdLayout;
    }
}
