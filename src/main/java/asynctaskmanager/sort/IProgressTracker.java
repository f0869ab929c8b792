/*
 * Callbacks that receive progress text and a completion signal from TaskSorting.
 */
package asynctaskmanager.sort;

public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
