/*
 * Bluetooth measurement fragment whose initialize override is empty, so it starts no device
 * connection of its own.
 */
package com.almetor.even.monzino.fragments.bluetooth.custom;

import com.almetor.even.monzino.fragments.bluetooth.BluetoothMeasurationFragment;

public class BluetoothCustomFragment extends BluetoothMeasurationFragment {

    @Override
    public void initialize() {
    }
}
