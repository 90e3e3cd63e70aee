/*
 * Event posted on EventBus, holding a type tag plus any arguments, such as the saved item.
 */
package com.obralix.videodownloader.event;

public class EventMessage {

    public final EventType type;
    public final Object[] args;

    public EventMessage(EventType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
