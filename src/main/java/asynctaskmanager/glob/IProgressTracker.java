/*
 * Callbacks that report a running task's progress messages and its completion.
 */
package asynctaskmanager.glob;

public interface IProgressTracker {
    
    void onProgress(String message);
    
    void onComplete();
    
}
