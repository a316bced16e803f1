// Stand-in for the host platform: test assertions.
package kd.bos.unittest.framework;

import org.junit.Assert;

public class KDAssert {

    public static void assertEquals(Object expected, Object actual) {
        Assert.assertEquals(expected, actual);
    }

    public static void assertEquals(String message, Object expected, Object actual) {
        Assert.assertEquals(message, expected, actual);
    }
}
