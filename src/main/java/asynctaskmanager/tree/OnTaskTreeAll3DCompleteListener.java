/*
 * Single-method callback interface that passes a TaskTreeAll3D instance to its implementer.
 */
package asynctaskmanager.tree;

public interface OnTaskTreeAll3DCompleteListener {
	void onTaskComplete(TaskTreeAll3D task);
}
