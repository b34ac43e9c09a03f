/*
 * Numeric version made of major, minor and patch, parsed from "X.Y.Z" or "X.Y" and ordered field
 * by field. equals and hashCode use the same three fields, so versions that compare equal also
 * hash alike.
 */
package app.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version implements Comparable {
    /**
     * Both patterns are anchored at both ends, so "1.2.3-beta" or " 1.2" match neither and parse
     * returns null.
     */
    public static final Pattern FULL_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)$");
    public static final Pattern SHORT_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)$");
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Version parse(String str) {
        Matcher matcher = FULL_PATTERN.matcher(str);
        if (matcher.find()) {
            // parseInt throws NumberFormatException for a digit run too large for an int, e.g.
            // "99999999999.0".
            return new Version(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
        }
        Matcher matcher2 = SHORT_PATTERN.matcher(str);
        if (matcher2.find()) {
            // The short form gets patch 0, so "1.2" equals "1.2.0" and prints as "1.2.0".
            return new Version(Integer.parseInt(matcher2.group(1)), Integer.parseInt(matcher2.group(2)), 0);
        }
        return null;
    }

    public final int compareWith(Version version) {
        // Example: comparing 1.10.0 with 1.9.5, the majors tie and minor 10 beats 9, so the result
        // is positive before patch is looked at.
        int major2 = Integer.compare(this.major, version.major);
        if (major2 != 0) {
            return major2;
        }
        int minor2 = Integer.compare(this.minor, version.minor);
        if (minor2 != 0) {
            return minor2;
        }
        int patch2 = Integer.compare(this.patch, version.patch);
        if (patch2 != 0) {
            return patch2;
        }
        return 0;
    }

    @Override
    public final int compareTo(Object obj) {
        return compareWith((Version) obj);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Version) && compareWith((Version) obj) == 0;
    }

    @Override
    public final int hashCode() {
        return (31 * ((31 * this.major) + this.minor)) + this.patch;
    }

    @Override
    public final String toString() {
        return String.format("%d.%d.%d", Integer.valueOf(this.major), Integer.valueOf(this.minor), Integer.valueOf(this.patch));
    }
}
