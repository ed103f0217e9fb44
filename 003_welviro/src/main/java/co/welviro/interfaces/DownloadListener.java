/*
 * Callbacks told when a download starts and when it finishes.
 */
package co.welviro.interfaces;

public interface DownloadListener {
	
	public void onStarted();
	public void onFinish();
}
