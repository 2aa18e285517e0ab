package com.telvebex.menu.ui.shared;

import android.os.Bundle;

import com.telvebex.menu.common.BroadcastCenter;

/**
 * Pop-up activity base that unregisters the receiver right after the base class registers it, so
 * pop-ups ignore broadcasts, and that sends kBroadcastPopClose to ActivityBase receivers whenever
 * it stops.
 */
public class PopActivityBase extends ActivityBase {

    @Override
    protected void onStart() {

        super.onStart();
        
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Sent after this pop-up stops, so the activities still registered, such as the one under
        // it, are told it closed.
        broadcast(BroadcastCenter.kBroadcastPopClose);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
