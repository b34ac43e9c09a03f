/*
 * Runnable that opens the drawer when mode is 0 and closes it for any other mode.
 */
package ui.drawer;

public final class DrawerTask implements Runnable {
	public final int mode;
	public final DrawerBase drawer;
	
	public DrawerTask(DrawerLayout dl, int m) {
		drawer = dl; mode = m;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			drawer.openDrawer();
			break;
		default:
			drawer.closeDrawer();
			break;
		}
	}

}
