/*
 * Declares one callback receiving a title, description and local path to save.
 */
package in.ralnedex.punch.interfaces;

public interface SaveExpressionCallBack {
	
	public void save(String title,String description, String localPath);

}
