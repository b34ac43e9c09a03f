/*
 * Maps stored orientation ids 0 to 2 to Android ActivityInfo orientation constants; the
 * constructor does not keep its label argument.
 */
package app.trading;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
	ROTATABLE(0,"画面回転許可",ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
	PORTRAIT(1,"縦画面固定",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
	LANDSCAPE(2,"横画面固定",ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	public final int id;
	public final int rotationMode;
	private ScreenOrientation(int id,String name, int rotationMode){
		this.id = id;
		this.rotationMode =  rotationMode;
	}
	/**
	 * Returns null for an id outside 0 to 2.
	 */
	public static ScreenOrientation fromId(int id) {
		for(ScreenOrientation o : ScreenOrientation.values()) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}
}
