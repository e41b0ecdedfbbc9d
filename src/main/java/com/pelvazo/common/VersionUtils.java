/*
 * Decides whether one dotted version is newer than another by comparing major, minor and patch
 * numbers in turn.
 */
package com.pelvazo.common;

/**
 * A very loose interpretation of version string where partial numbers missing
 * are assume to mean "0"
 */
public final class VersionUtils
{   
    public static boolean isNewerVersion(String versionA, String versionB)
    {
        versionA = normalizeVersion(versionA);
        versionB = normalizeVersion(versionB);
        
        final String[] partsA = versionA.split("\\.");
        final String[] partsB = versionB.split("\\.");
    
        boolean ret = false;
        // The first part that differs decides. "2.1" against "2.0.5" becomes 2.1.0 against 2.0.5;
        // minor 1 beats 0, so the result is true. Equal versions return false. Parts are compared
        // as integers, so 1.10 is newer than 1.9.
        for (int i = 0; i < 3; i++)
        {
            if (Integer.parseInt(partsA[i]) > Integer.parseInt(partsB[i]))
            {
                ret = true;
                break;
            }
            else if (Integer.parseInt(partsA[i]) < Integer.parseInt(partsB[i]))
            {
                break;
            }
        }
        return ret;
    }

    private static String normalizeVersion(String version)
    {
        // Input must have one to three dot-separated integer parts; any other count of parts
        // yields an empty string.
        final String[] parts = version.split("\\.");
        String normalizedVersion = "";
        if (parts.length == 1)
        {
            normalizedVersion = parts[0] + ".0.0";
        }
        else if (parts.length == 2)
        {
            normalizedVersion = parts[0] + "." + parts[1] + ".0";
        }
        else if (parts.length == 3)
        {
            normalizedVersion = parts[0] + "." + parts[1] + "." + parts[2];
        }
        return normalizedVersion;
    }	
}
