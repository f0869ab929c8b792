package asynctaskmanager.gedcom;

/**
 * Receives progress text and the end signal from the GEDCOM task, always on the UI thread.
 */
public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
