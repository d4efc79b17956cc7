package com.huawei.android.util;

/**
 * Stand-in for the vendor framework's event monitor, which sends usage events to the device's
 * monitoring service. Off a device there is no such service: no stream opens (null), as callers
 * already handle.
 */
public class IMonitorEx {
    private IMonitorEx() {
    }

    public static EventStreamEx openEventStream(int eventId) {
        return null;
    }

    public static boolean sendEvent(EventStreamEx stream) {
        return false;
    }

    public static void closeEventStream(EventStreamEx stream) {
    }

    /**
     * One event being filled in: its parameters by name or by short key.
     */
    public static class EventStreamEx {
        private EventStreamEx() {
        }

        public EventStreamEx setParam(EventStreamEx stream, String name, String value) {
            return this;
        }

        public EventStreamEx setParam(EventStreamEx stream, String name, int value) {
            return this;
        }

        public EventStreamEx setParam(EventStreamEx stream, short key, String value) {
            return this;
        }

        public EventStreamEx setParam(EventStreamEx stream, short key, int value) {
            return this;
        }
    }
}
