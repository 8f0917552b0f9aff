/*
 * Echoes the first argument, then builds WakeOnLanUtils from the first two arguments and prints
 * what sendPacket returns.
 */
package lib.utils.tests;

import lib.utils.WakeOnLanUtils;

public class WakeOnLanTest {
    private static WakeOnLanUtils wakeOnLanUtils;

    public static void main(String[] args) {
        System.out.println(args[0]);
        wakeOnLanUtils = new WakeOnLanUtils(args[0], args[1]);
        System.out.println(wakeOnLanUtils.sendPacket());
    }
}
