/*
 * BleControl's receiver calls these when the adapter turns on or off.
 */
package com.selletor.library.ble.callback;

public interface BleOpenListener {
	public void onOpen();
	public void onClose();
}
