/*
 * Shows a help page built from the asset template.html, with the server IP, local IP and server
 * port filled into its placeholders. The "@showIp" placeholder becomes "none" only when both IPs
 * exist, split into the same number of dot-separated parts, have at least three parts, and agree
 * on the first three; in every other case it becomes "visible". showHelper starts the activity
 * with the request string as an extra.
 */
package com.telvebex.menu.ui.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvebex.common.utility.CommonUtil;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HelperActivity extends MenuActivityBase {

    /**
     * Intent extra key shared by showHelper and onCreate.
     */
    private static final String kRequestParams = "kRequestParams";
    private WebView webView;
    private String requestParams;
    
    public static void showHelper(Activity activity, String requestParams) {
        
        Intent intent = new Intent();
        intent.setClass(activity, HelperActivity.class);
        intent.putExtra(kRequestParams, requestParams);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper);

        webView = (WebView) findViewById(R.id.webView);
        requestParams = getIntent().getStringExtra(kRequestParams);
        
        // 链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient() {

            // Links open inside this WebView instead of being handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        if (requestParams == null) {
            requestParams = "";
        }
        requestParams.split("=");

        String localIp = CommonUtil.getLocalIp(this);
        String serverIp = ConfigManager.sharedConfig().getServerIp();
        boolean isMapToServerIp = true;
        // A missing IP on either side means the IP section is shown.
        if ((localIp == null) || (serverIp == null)) {
            isMapToServerIp = false;
        }
        else {
            String[] localIps = localIp.split("\\.");
            String[] serverIps = serverIp.split("\\.");

            // Addresses with a different number of dot-separated parts count as not matching.
            if ((localIps == null) || (serverIps == null)
                    || (localIps.length != serverIps.length)) {
                isMapToServerIp = false;
            }
            else {
                // 本机IP与服务器IP的前三段需一致
                if (localIps.length >= 3 && serverIps.length >= 3) {
                    // Example: a.b.c.x against a.b.c.y matches and hides the IP section, while
                    // a.b.d.x against a.b.c.y fails on the third part and shows it.
                    if (!localIps[0].equals(serverIps[0])) {

                        isMapToServerIp = false;
                    }
                    else if (!localIps[1].equals(serverIps[1])) {

                        isMapToServerIp = false;
                    }
                    else if (!localIps[2].equals(serverIps[2])) {

                        isMapToServerIp = false;
                    }
                }
                else {

                    isMapToServerIp = false;
                }
            }
        }

        // The template loaded by URL here is replaced by the loadData call below, which shows the
        // filled-in copy.
        webView.loadUrl("file:///android_asset/template.html");
        String html = getFromAssets("template.html");
        // Placeholders are swapped as literal text, and a null IP becomes an empty string.
        html = html.replace("@serverip", serverIp == null ? "" : serverIp)
                .replace("@localip", localIp == null ? "" : localIp)
                .replace("@serverport", ConfigManager.sharedConfig().getServerPort());
        if (isMapToServerIp) {
            html = html.replace("@showIp", "none");
        }
        else {
            html = html.replace("@showIp", "visible");
        }
        webView.loadData(html, "text/html", "utf-8");
    }

    private String getFromAssets(String fileName) {
        
        String htmlStr = "";
        try (InputStreamReader inputReader = new InputStreamReader(getResources()
                .getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";                    
            // readLine drops line terminators and the lines are joined without them, so the
            // returned HTML has no line breaks.
            while ((line = bufReader.readLine()) != null)
                htmlStr += line;
        }
        catch (Exception e) {
            // Any failure to open or read the asset gives an empty string, which loads as an empty
            // page.
            htmlStr = "";
        }

        return htmlStr;
    }
}
