package edu.torvomex.aupassport;

/**
 * Interface used by classes that listen for event data changes using the EventManager class.
 */
public interface EventManagerListener {
    /**
     * Notifies subscribing listeners when data changes occur in the EventManager.
     */
    void updateData();
}
