/*
 * Passes its arguments plus a fixed four-element int array to a native method and returns that
 * method's result unchanged.
 */
package android.debug;

public class JNITest {
    private native int part1(int code, double value, String text, int[] data);

    private int part2(double value, int code, String text) {
        // The float cast prints the value at single precision.
        System.out.println(text + " : " + (float)value + " : " + code);

        int len = part3(text);
        return len + 6;
    }

    public int test(int code, double value, String text) {

        int[] data = new int[]{42,53,65,127};

        int len = part1(code, value, text, data);
        return len;
    }

    private static native int part3(String text);
}
