/*
 * Receives start and completion notices from a JSONRetrieverTask, tagged with the task's id.
 */
package edu.torvomex.aupassport;

public interface JSONRetrieverCallback {
    void onJSONRetrievalStart(int id);
    void onJSONRetrievalCompleted(JSONRetrieverTask.JSONResults results, int id);
}
