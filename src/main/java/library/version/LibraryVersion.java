/*
 * Value type pairing a library name with a version; create returns LibraryVersionImpl, which
 * rejects null for either argument.
 */
package library.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class LibraryVersion {
    public static LibraryVersion create(String s, String v) {
        return new LibraryVersionImpl(s, v);
    }

    @Nonnull
    public abstract String libraryName();

    @Nonnull
    public abstract String version();
}
