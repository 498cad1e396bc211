/*
 * Fixed switches: A is always off, so B, its negation, is always on.
 */
package app.remix;

public final class LiveSwitches {

    public static boolean isSwitchLivesA() {
        return false;
    }

    /**
     * B 与 A 互斥
     */
    public static boolean isSwitchLivesB() {
        return !isSwitchLivesA();
    }

}
