package com.pelvazo.common;

import android.text.TextUtils;

/**
 * Assertion testing utility class; a failed assertion throws an exception while enabled and
 * otherwise generates a non-fatal warning to the log.
 * 
 *
 */
public class AssertUtils {

    /**
     * When true, failed assertions throw an {@link AssertionError}.
     */
    public static boolean enabled = true;
    
    /**
     * Always fail.
     * 
     * @return always false
     */
    public static boolean fail() {
        return checkWithMessage(false, null);
    }
    
    /**
     * Check a value and raise an exception or print a verbose message when the 
     * value is false.
     * 
     * @param value
     * @return the assertion state
     */
    public static boolean check(final boolean value) {
        return checkWithMessage(value, null);
    }
    
    /**
     * Checks a value against true and adds a text message if false.
     * 
     * @param value
     * @param message
     * @return the assertion state
     */
    public static boolean checkWithMessage(final boolean value, final String message) {
        boolean state = true;
        if (!value) {
            if (enabled) {
                throw new AssertionError(message);
            }
            else {
                Log.verbose("ASSERT: " + message + ", " + AssertUtils.getCallerTag());
                state = false;
            }
        }
        return state;
    }
    
    /**
     * Returns a tag of this form for the first caller outside this class:
     * 
     * [Class:method:line]
     * 
     * @return the caller tag
     */
    private static String getCallerTag() {
        String tag = null;
        String exclusionPackage = AssertUtils.class.getName();
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();
        boolean found = false;
        int patternIndex = 0;
        while (patternIndex < stack.length) {
            StackTraceElement ste = stack[patternIndex];
            if (found) {
                if (!ste.getClassName().startsWith(exclusionPackage)) {
                    tag = describeElement(ste);
                    break;
                }
            }
            else {
                if (ste.getClassName().startsWith(exclusionPackage)) {
                    found = true;
                }
            }
            ++patternIndex;
        }
        if (null == tag) {
            if (stack.length > 6) {
                tag = describeElement(stack[6]);
            }
            else {
                tag = "[]";
            }
        }
        return tag;
    }
    
    /**
     * Returns the simple name of the given class, or of its first enclosing class that has one
     * (anonymous classes have an empty simple name).
     * 
     * @param clz
     * @return
     */
    private static String getSimpleClassName(final Class<?> clz) {
        String name = "";
        Class<?> c = clz;
        while (null != c) {
            if (!TextUtils.isEmpty(c.getSimpleName())) {
                name = c.getSimpleName();
                break;
            }
            c = c.getEnclosingClass();
        }
        return name;
    }
    
    private static String describeElement(final StackTraceElement element) {
        String tag = "[]";
        try {
            final Class<?> c = Class.forName(element.getClassName());
            tag = "[" + getSimpleClassName(c) + ":" + element.getMethodName() + ":" + element.getLineNumber() + "]";
        } catch (ClassNotFoundException ex) {
            // ignore and just use []
        }
        return tag;
    }
}
