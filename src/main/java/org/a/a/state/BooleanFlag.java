/*
 * Holds one process-wide boolean, false until setEnabled runs; the field is visible within the
 * package.
 */
package org.a.a.state;

public class BooleanFlag {

    static boolean gameFlag;

    public static void setEnabled(boolean enabled) {
        gameFlag = enabled;
    }

    public static boolean isEnabled() {
        return gameFlag;
    }

}
