/*
 * The ASSERT calls of the code, answered by AssertUtils: a false value (or ASSERT() alone, which
 * always fails) throws an AssertionError while AssertUtils.enabled is set, and is logged otherwise.
 */
package com.pelvazo.common;

public final class Assert
{
    public static boolean ASSERT()
    {
        return AssertUtils.fail();
    }

    public static boolean ASSERT(boolean value)
    {
        return AssertUtils.check(value);
    }

    public static boolean ASSERT(boolean value, String message)
    {
        return AssertUtils.checkWithMessage(value, message);
    }
}
