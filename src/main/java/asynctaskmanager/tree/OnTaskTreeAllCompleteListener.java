/*
 * Single-method callback interface that passes a TaskTreeAll instance to its implementer.
 */
package asynctaskmanager.tree;

public interface OnTaskTreeAllCompleteListener {
	void onTaskComplete(TaskTreeAll task);
}
