/*
 * Compares dot-separated version strings part by part and returns 1, 0 or -1, with null ordered
 * below any non-null version.
 */
package com.evletix.ec.cloud.common.utils.version;

public class VersionUtils {
    private VersionUtils() {
    }

    public static int compare(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 != null && version2 == null) {
            return 1;
        } else if (version1 == null) {
            return -1;
        }

        if (version1.equals(version2)) {
            return 0;
        }

        String[] version1Arrays = version1.split("\\.");
        String[] version2Arrays = version2.split("\\.");
        int v1Length = version1Arrays.length;
        int v2Length = version2Arrays.length;

        for (int i = 0; i < v1Length; i++) {
            String part1 = version1Arrays[i];
            String part2 = i < v2Length ? version2Arrays[i] : null;

            if (part2 == null) {
                return 1;
            }

            // Numeric parts compare as integers, so "1.10" beats "1.9". If either part is not a
            // number, both are compared as strings, so "1.a" versus "1.b" gives -1.
            try {
                int part1Int = Integer.parseInt(part1);
                int part2Int = Integer.parseInt(part2);

                if (part1Int != part2Int) {
                    return part1Int > part2Int ? 1 : -1;
                }
            } catch (Exception e) {
                // non-numeric parts are compared as strings
                if (!part1.equals(part2)) {
                    return part1.compareTo(part2) > 0 ? 1 : -1;
                }
            }
        }

        // Reached only when every part of version1 matched; a longer version2 wins, so "1.2"
        // versus "1.2.0" gives -1, while "1.2.0" versus "1.2" returns 1 inside the loop.
        return v1Length == v2Length ? 0 : -1;
    }
}
