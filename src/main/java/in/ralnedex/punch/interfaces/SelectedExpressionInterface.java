/*
 * Declares one callback that receives a selected expression string.
 */
package in.ralnedex.punch.interfaces;

public interface SelectedExpressionInterface {
	
	void selectedExpression(String expression);

}
