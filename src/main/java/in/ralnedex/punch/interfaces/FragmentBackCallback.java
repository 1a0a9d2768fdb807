/*
 * Declares one callback that passes a Bundle of arguments to its implementer.
 */
package in.ralnedex.punch.interfaces;

import android.os.Bundle;

public interface FragmentBackCallback {

	void setParameters(Bundle args);
}
