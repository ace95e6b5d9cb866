package com.briradex.android;

import android.content.IntentFilter;

import com.briradex.android.util.IabBroadcastReceiver;
import com.briradex.android.util.IabHelper;
import com.briradex.android.util.IabResult;

/**
 * Setup callback for MainActivity's IabHelper; on success it starts the first inventory query.
 */
class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    
	final MainActivity mainActivity;
	
    IabSetupListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }
    
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            mainActivity.complain("Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mainActivity.mHelper == null) return;

        // Register for broadcast messages about updated purchases.
        mainActivity.mBroadcastReceiver = new IabBroadcastReceiver(mainActivity);
        IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
        // Registered only after a successful setup; otherwise mBroadcastReceiver stays null and
        // onDestroy skips unregistering it.
        mainActivity.registerReceiver(mainActivity.mBroadcastReceiver, broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        mainActivity.queryInventoryGooglePlaySafe();
    }
}
