/*
 * Declares a single callback, onTaskComplete, that is handed a TaskLoading instance.
 */
package asynctaskmanager.load;

public interface OnTaskCompleteListener {
    void onTaskComplete(TaskLoading task);
}
