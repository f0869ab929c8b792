package asynctaskmanager.zip;

/**
 * Receives progress text and the end signal from the zip task, always on the UI thread.
 */
public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
