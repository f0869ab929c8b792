/*
 * Single-method callback interface that passes a TaskRingAll instance to its implementer.
 */
package asynctaskmanager.tree;

public interface OnTaskRingAllCompleteListener {
	void onTaskComplete(TaskRingAll task);
}
