/*
 * Callbacks that receive progress text and a completion signal from TaskSaveing.
 */
package asynctaskmanager.save;

public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
