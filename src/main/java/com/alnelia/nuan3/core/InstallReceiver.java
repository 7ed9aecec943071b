/*
 * Receives install broadcasts and hands each intent, unchanged, to a fresh AdjustReferrerReceiver
 * so the Adjust SDK can read the install referrer.
 */
package com.alnelia.nuan3.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
