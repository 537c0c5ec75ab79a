/*
 * Holds only its Type; receivers switch on getType to tell the events apart.
 */
package com.lanrarel.modle;

/**
 * EventBus message between screens and ForUService.
 */
public class UpdateEvent {

    /**
     * Each constant names one kind of message carried by an UpdateEvent.
     */
    public enum Type {
        SCAN_UPDATE, SET_TIME_OPEN, SET_TIME_CLOSE, SET_CONFIG_OPEN, SET_CONFIG_CLOSE
    }

    private Type type;

    public UpdateEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
