/*
 * Prints the first argument, then the power-on check result SlpUtils gives for it; needs one
 * argument.
 */
package lib.utils.tests;

import lib.utils.SlpUtils;

public class SlpUtilsTest {
    private static SlpUtils slpUtils;

    public static void main(String[] args) {
        System.out.println(args[0]);
        slpUtils = new SlpUtils();
        System.out.println(slpUtils.isQsanDevicePowerOn(args[0]));
    }
}
