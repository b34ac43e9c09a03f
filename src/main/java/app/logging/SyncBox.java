package app.logging;

public final class SyncBox {
	public Object value;
	public Object extra;
	
	/**
	 * A null initial value makes get block until set supplies a non-null one.
	 */
	public SyncBox(Boolean value) {
		this.value = value;
	}
	
	public final synchronized void set(Object value, Object extra) {
		this.value = value;
		this.extra = extra;
		notifyAll();
	}
	
	// Waits until a value is set; gives up waiting when interrupted.
	public final synchronized Object get() {
		while (value == null) {
			try {
				wait();
			} catch (InterruptedException ex) {
				break;
			}
		}
		return value;
	}
}
