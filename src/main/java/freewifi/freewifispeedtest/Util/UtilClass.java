/*
 * Static helpers that draw uniform random integers from one shared Random, plus network type
 * labels.
 */
package freewifi.freewifispeedtest.Util;

import java.util.Random;

public class UtilClass {

    public static String TYPE_WIFI = "wifi";
    public static String TYPE_MOBILE = "mobile";
    static int min = 2500;
    static int max = 3500;
    static Random r = new Random();

    public static int getRandomNumber() {
        // nextInt(1001) + 2500 gives 2500 to 3500 inclusive.
        return r.nextInt((max - min) + 1) + min;

    }

    public static int getProcess( int min , int max) {
        return r.nextInt((max - min) + 1) + min;

    }
}
