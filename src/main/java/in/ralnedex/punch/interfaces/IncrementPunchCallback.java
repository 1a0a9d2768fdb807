/*
 * Declares a single no-argument increment callback.
 */
package in.ralnedex.punch.interfaces;

public interface IncrementPunchCallback {
	
	void increment();

}
