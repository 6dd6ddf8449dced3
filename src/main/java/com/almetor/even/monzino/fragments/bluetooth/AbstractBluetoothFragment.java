/*
 * Base for Bluetooth screens. On each start it asks the user to turn Bluetooth on when the adapter
 * is off; otherwise, including when no adapter is set, it calls the subclass's initialize straight
 * away. The answer comes back in onActivityResult: acceptance runs initialize, and refusal pops
 * the fragment off the back stack.
 */
package com.almetor.even.monzino.fragments.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import app.ui.fragments.ActionBarFragment;

public abstract class AbstractBluetoothFragment extends ActionBarFragment {

    public static final String TAG = AbstractBluetoothFragment.class.getSimpleName();
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Not assigned here; if a subclass leaves it null, onStart skips the enable request and calls
     * initialize directly.
     */
    public BluetoothAdapter mBluetoothAdapter;

    public abstract void initialize();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    initialize();
                } else {
                    // Refusing to turn Bluetooth on leaves the screen; without a fragment manager
                    // nothing happens.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                Log.i(TAG,"Codice richiesta non presente: " + requestCode);
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            initialize();
        }
    }
}
