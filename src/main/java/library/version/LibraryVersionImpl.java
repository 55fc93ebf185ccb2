/*
 * Immutable implementation of LibraryVersion holding both strings in public final fields. Equality
 * and hashing compare against any LibraryVersion through its accessors, so two instances with
 * equal name and version strings are interchangeable.
 */
package library.version;

import javax.annotation.Nonnull;

public final class LibraryVersionImpl extends LibraryVersion {

    public final String libraryName;
    public final String version;

    /**
     * The null checks run in order, so a null libraryName is reported even when version is also
     * null.
     */
    public LibraryVersionImpl(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (!this.libraryName.equals(libraryVersion.libraryName()) || !this.version.equals(libraryVersion.version())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Consistent with equals: both fields take part, and equal name and version strings always
        // give equal hashes.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Nonnull
    @Override // library.version.LibraryVersion
    public String libraryName() {
        return this.libraryName;
    }

    @Nonnull
    @Override // library.version.LibraryVersion
    public String version() {
        return this.version;
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
