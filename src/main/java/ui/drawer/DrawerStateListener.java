/*
 * Callback told of a drawer state change, given the previous and current state values.
 */
package ui.drawer;

public interface DrawerStateListener {
	void onDrawerStateChange(int previous, int current);
}
