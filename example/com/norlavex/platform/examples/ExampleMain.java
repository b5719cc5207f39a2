/*
 * Runs the JUnit tests of the class named in args[0] outside the build's test phase. It prints
 * each failure's header and stack trace, then an OK or FAILED line, and exits with 0 on success or
 * 1 otherwise.
 */
package com.norlavex.platform.examples;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs one Robolectric-hosted example class outside the test phase.
 * Usage: ExampleMain fully.qualified.SomeExample
 */
public final class ExampleMain {
    private ExampleMain() {
    }

    public static void main(String[] args) throws Exception {
        // Needs one fully qualified class name; with no argument args[0] throws.
        Class<?> example = Class.forName(args[0]);
        Result result = new JUnitCore().run(example);
        for (Failure f : result.getFailures()) {
            System.out.println("[example] FAILED: " + f.getTestHeader());
            System.out.println(f.getTrace());
        }
        System.out.println("[example] " + args[0] + ": " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // The exit code lets a script tell a failed example from a passing one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
