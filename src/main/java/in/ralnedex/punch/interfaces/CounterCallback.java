/*
 * Declares one callback that receives a new integer score value.
 */
package in.ralnedex.punch.interfaces;

public interface CounterCallback {
	
	void changeScore(int newScore);

}
