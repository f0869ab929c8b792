/*
 * Declares a single callback, onTaskComplete, that is handed a TaskSorting instance.
 */
package asynctaskmanager.sort;

public interface OnTaskCompleteListener {
    void onTaskComplete(TaskSorting task);
}
