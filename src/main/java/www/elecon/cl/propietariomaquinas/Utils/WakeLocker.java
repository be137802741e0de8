/*
 * Keeps at most one screen-waking wake lock in a static field: acquire releases any current lock
 * before taking a new one, and release clears the field.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;
	
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		if (wakeLock != null) wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(
            Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
			PowerManager.FULL_WAKE_LOCK |
			PowerManager.ACQUIRE_CAUSES_WAKEUP | 
			PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}
	
	public static void release() {
		// The null assignment sits outside the if, so it runs on every call.
		if (wakeLock != null) wakeLock.release(); wakeLock = null;
	}
	
	public static boolean isHeld(){
		return wakeLock!=null;
	}
}
