/*
 * Receives native update events as raw int codes.
 */
package com.api.stream;

public interface INativeUpdateEventListener {

    void onUpdateEvent(int event);
}
