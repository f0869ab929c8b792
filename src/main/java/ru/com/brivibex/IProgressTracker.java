/*
 * Callback contract with a text progress report and a no-argument completion signal.
 */
package ru.com.brivibex;

public interface IProgressTracker {

	public void onProgress(String information);

	public void onComplete();
}
