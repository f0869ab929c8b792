/*
 * Single-method callback interface that passes a TaskTreeDown instance to its implementer.
 */
package asynctaskmanager.tree;

public interface OnTaskTreeDownCompleteListener {
	void onTaskComplete(TaskTreeDown task);
}
