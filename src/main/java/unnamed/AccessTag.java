/*
 * Empty type whose only shown use is as an ignored ScrollTask constructor argument, passed as
 * null.
 */
package unnamed;

public final class AccessTag {
}
