package co.welviro.interfaces;

/**
 * Clase que brinda informacion sobre el Player
 */

public interface PlayerListener {
	
	/**
	 * Evento cuando se detiene el player
	 */
	
	 public void playerStopped(); 
	 
	 /**
	 * Evento cuando se congela el player
	 */
	
	 public void playerFreezed(); 

}
