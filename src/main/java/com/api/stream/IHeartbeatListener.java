/*
 * Gets one call per heartbeat, with whether the device answered.
 */
package com.api.stream;

public interface IHeartbeatListener {

    void onHeartbeatResult(boolean isAlive);
}
