/*
 * Declares a single callback, onTaskComplete, that is handed a TaskSaveing instance.
 */
package asynctaskmanager.save;

public interface OnTaskCompleteListener {
    void onTaskComplete(TaskSaveing task);
}
