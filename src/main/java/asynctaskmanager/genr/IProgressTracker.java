/*
 * Callback pair the background task drives: text progress messages, then one completion signal.
 */
package asynctaskmanager.genr;

public interface IProgressTracker {

    public void onProgress(String message);

    public void onComplete();

}
