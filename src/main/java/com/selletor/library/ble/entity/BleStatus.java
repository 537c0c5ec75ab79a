/*
 * Connection-state codes: connecting is 1, connected is 2 and disconnected is -1. The class holds
 * no instance state.
 */
package com.selletor.library.ble.entity;

import java.io.Serializable;

public class BleStatus implements Serializable {
	public static final int DEVICE_CONNECTING = 1;
	public static final int DEVICE_CONNECTED = 2;
	public static final int DEVICE_DISCONNECTED = -1;
	private static final long serialVersionUID = -5217710157640312976L;

}
