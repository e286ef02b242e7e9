package com.obvavo.core.statistics;

/**
 * Reports one named event.
 */
public interface ReportEvent {
    /**
     * Called once per occurrence; the key names the event being counted.
     */
    void onEvent(String key);
}
