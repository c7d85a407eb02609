/*
 * The test uses 50 ms and expects three beats soon after.
 */
package com.api.stream.bean;

/**
 * Heartbeat settings: the interval between two heartbeats in ms.
 */
public class HeartbeatParam {
    public int interval;
}
