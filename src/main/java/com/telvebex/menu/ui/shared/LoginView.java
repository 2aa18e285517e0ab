/*
 * Header bar whose login button opens the login pop-up when logged out and the logout pop-up when
 * logged in, checking LoginManager at each click. The operation buttons are public fields for the
 * host activity to wire up, and their container stays hidden until showOpContainer finds a
 * logged-in user. updateLoginUI shows the user name on the login button, or the login label when
 * logged out.
 */
package com.telvebex.menu.ui.shared;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.pop.PopLogin;
import com.telvebex.menu.ui.pop.PopLogout;

public class LoginView extends LinearLayout {

    private Context context;

    private RelativeLayout container;
    private LinearLayout opContainer;

    private Button btnLogin;
    /**
     * These buttons are only looked up here; the host activity attaches their click handling.
     */
    public Button btnZengSong;
    public Button btnTableOp;
    public Button btnChooseTable;
    public Button btnTempFood;
    public Button btnGuaDan;
    public Button btnOrderState;
    public Button btnSearch;

    public LoginView(Context context) {

        this(context, null);
        this.context = context;
    }

    public LoginView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.loginview, this, true);

        container = (RelativeLayout) findViewById(R.id.container);
        opContainer = (LinearLayout) findViewById(R.id.opContainer);
        // Hidden at construction whatever the login state, so a host must call showOpContainer to
        // reveal it.
        opContainer.setVisibility(INVISIBLE);

        // 按钮初始化
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The state is read at click time, so the button follows logins and logouts made
                // elsewhere.
                if (LoginManager.isLogin()) {

                    logout(v);
                }
                else {

                    login(v);
                }
            }
        });

        btnZengSong = (Button) findViewById(R.id.btnZengSong);

        btnTableOp = (Button) findViewById(R.id.btnTableOp);

        btnChooseTable = (Button) findViewById(R.id.btnChooseTable);

        btnTempFood = (Button) findViewById(R.id.btnTempFood);

        btnGuaDan = (Button) findViewById(R.id.btnGuaDan);

        btnOrderState = (Button) findViewById(R.id.btnOrderState);

        btnSearch = (Button) findViewById(R.id.btnSearch);
    }

    public void showOpContainer() {

        if (LoginManager.isLogin()) {

            opContainer.setVisibility(VISIBLE);
        }
        else {

            opContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * View-taking overload that matches a click-handler signature and delegates to login().
     */
    public void login(View v) {

        login();
    }

    public void login() {

        Intent intent = new Intent();
        intent.setClass(context, PopLogin.class);
        // Starts the login pop-up from the context passed to the constructor.
        context.startActivity(intent);
    }

    public void logout(View v) {

        Intent intent = new Intent();
        intent.setClass(context, PopLogout.class);
        context.startActivity(intent);
    }

    public void updateLoginUI() {

        if (LoginManager.isLogin()) {

            // Logged in, the button shows the configured user name; MenuActivityBase calls this on
            // each onStart and on the update-login broadcast.
            btnLogin.setText(ConfigManager.sharedConfig().displayUserName());
        }
        else {

            btnLogin.setText(R.string.login);
        }
    }
}
