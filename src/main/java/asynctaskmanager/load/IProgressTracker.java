/*
 * Callbacks that receive progress text and a completion signal from TaskLoading.
 */
package asynctaskmanager.load;

public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
