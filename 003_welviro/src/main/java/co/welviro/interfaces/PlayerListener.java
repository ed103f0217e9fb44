/*
 * Callbacks reporting that the player has stopped or has frozen.
 */
package co.welviro.interfaces;

public interface PlayerListener {
	public void playerStopped();
	public void playerFreezed();
}
