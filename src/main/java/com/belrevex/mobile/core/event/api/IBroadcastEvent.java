package com.belrevex.mobile.core.event.api;

/**
 * Marks an event that is delivered to every listener of its type.
 */
public interface IBroadcastEvent {

}
