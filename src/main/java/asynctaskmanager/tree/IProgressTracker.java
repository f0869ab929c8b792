/*
 * Callback receiving progress message text from a task, plus a separate completion notice.
 */
package asynctaskmanager.tree;

public interface IProgressTracker {
	void onProgress(String message);
	void onComplete();
}
