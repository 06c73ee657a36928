/*
 * Checks installed Minecraft and QuickShop-Hikari version strings against fixed minimum and tested
 * versions at runtime. Each check parses the strings into numeric parts and throws
 * IllegalStateException when a version is missing, unparsable or below the minimum. It returns
 * TESTED only for an exact match with the tested version, and BEST_EFFORT for anything newer.
 */
package top.galdetec.oneprice.compatibility;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuntimeCompatibility {
  public enum Support {
    TESTED,
    BEST_EFFORT
  }

  public static final String MINIMUM_MINECRAFT = "1.21.4";
  public static final String TESTED_MINECRAFT = "1.21.4";
  public static final String MINIMUM_QUICKSHOP = "6.3.0.0";
  public static final String TESTED_QUICKSHOP = "6.3.0.0";

  private RuntimeCompatibility() {
  }

  public static Support checkMinecraft(String actualVersion) {
    return check(
      "Minecraft",
      actualVersion,
      MINIMUM_MINECRAFT,
      TESTED_MINECRAFT
    );
  }

  public static Support checkQuickShop(String actualVersion) {
    return check(
      "QuickShop-Hikari",
      actualVersion,
      MINIMUM_QUICKSHOP,
      TESTED_QUICKSHOP
    );
  }

  private static Support check(
    String component,
    String actualVersion,
    String minimumVersion,
    String testedVersion
  ) {
    var actual = Version.parse(component, actualVersion);
    var minimum = Version.parse(component, minimumVersion);
    if (actual.compareTo(minimum) < 0) {
      throw new IllegalStateException(
        component + " " + minimumVersion + " or newer is required; found " + actualVersion + "."
      );
    }
    var tested = Version.parse(component, testedVersion);
    return actual.compareTo(tested) == 0
      ? Support.TESTED
      : Support.BEST_EFFORT;
  }

  private record Version(int[] parts) implements Comparable<Version> {
    // Leading numeric dotted version, optionally prefixed with "v"
    private static final Pattern PREFIX = Pattern.compile("^[vV]?(\\d+(?:\\.\\d+)*)");

    static Version parse(String component, String text) {
      if (text == null) {
        throw new IllegalStateException("Cannot determine the installed " + component + " version.");
      }
      // find with the anchored pattern reads only the leading numbers, so "1.21.4-R0.1-SNAPSHOT"
      // yields parts [1, 21, 4] and the rest is ignored.
      var matcher = PREFIX.matcher(text.trim());
      if (!matcher.find()) {
        throw new IllegalStateException("Cannot parse " + component + " version '" + text + "'.");
      }
      try {
        // A part too large for an int makes parseInt throw, which is rethrown as the same parse
        // error.
        return new Version(
          Arrays.stream(matcher.group(1).split("\\."))
            .mapToInt(Integer::parseInt)
            .toArray()
        );
      } catch (NumberFormatException exception) {
        throw new IllegalStateException(
          "Cannot parse " + component + " version '" + text + "'.",
          exception
        );
      }
    }

    // Missing trailing parts count as zero
    @Override
    public int compareTo(Version other) {
      // For example [1, 21] against [1, 21, 4] compares 0 with 4 at the third position and returns
      // a negative result.
      var length = Math.max(parts.length, other.parts.length);
      for (var index = 0; index < length; index++) {
        var left = index < parts.length ? parts[index] : 0;
        var right = index < other.parts.length ? other.parts[index] : 0;
        var comparison = Integer.compare(left, right);
        if (comparison != 0) {
          return comparison;
        }
      }
      return 0;
    }
  }
}
