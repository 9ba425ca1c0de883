/*
 * A static method that calls itself unconditionally, so every call ends in StackOverflowError.
 */
package test;

public class TestCrash {
    public static void TestCrash() {
        TestCrash();
    }
}
