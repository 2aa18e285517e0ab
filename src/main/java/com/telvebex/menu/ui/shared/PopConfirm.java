/*
 * Shows a confirmation pop-up activity with a title and a message, started through the static
 * showPopConfirm helpers. The helpers put the title, content and request code into Intent extras,
 * and onCreate reads them back into the layout's two text views. ok() ends the activity and
 * reports the request code as its result code, so the caller's onActivityResult sees resultCode
 * equal to requestCode.
 */
package com.telvebex.menu.ui.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.menu.ui.R;

public class PopConfirm extends PopActivityBase {

    private TextView tvTitle;
    private TextView tvContent;
    private int requestCode;

    private LinearLayout layout;

    private static final String kPopConfirmTitle = "kPopConfirmTitle";
    private static final String kPopConfirmContent = "kPopConfirmContent";
    private static final String kPopConfirmRequestCode = "kPopConfirmRequestCode";

    /**
     * Uses request code 0, so the pop-up's result code is also 0.
     */
    public static void showPopConfirm(Activity context, String title, String content) {
        showPopConfirm(context, title, content, 0);
    }

    public static void showPopConfirm(Activity context, String title, String content, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, PopConfirm.class);
        intent.putExtra(kPopConfirmTitle, title);
        intent.putExtra(kPopConfirmContent, content);
        intent.putExtra(kPopConfirmRequestCode, requestCode);

        // The same requestCode is passed both as an extra and as the activity request code, which
        // is what lets ok() echo it back.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_confirm);

        layout = (LinearLayout)findViewById(R.id.pop_confirm);

        String title = "";
        String content = "";
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(kPopConfirmTitle);
            content = intent.getStringExtra(kPopConfirmContent);
            requestCode = intent.getIntExtra(kPopConfirmRequestCode, 0);
        }

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        tvContent = (TextView)findViewById(R.id.tvContent);
        tvContent.setText(content);
    }

    public void ok(View view) {
        setResult(requestCode);
        finish();
    }

}
