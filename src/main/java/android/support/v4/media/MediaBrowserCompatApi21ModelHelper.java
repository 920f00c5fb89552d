/*
 * Declares a final class with no fields, methods or behavior.
 */
package android.support.v4.media;

public final class MediaBrowserCompatApi21ModelHelper {
}
