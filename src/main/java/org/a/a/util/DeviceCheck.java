/*
 * True only when both the manufacturer and model strings exactly match one fixed device.
 */
package org.a.a.util;

import android.os.Build;

public class DeviceCheck {
	public static boolean isTeclastX80() {
		return Build.MANUFACTURER.equals("Teclast")
				&& "X80 Plus(H6C3)".equals(Build.MODEL);
	}
}
