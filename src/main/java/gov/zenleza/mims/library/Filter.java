package gov.zenleza.mims.library;

/**
 * Decides whether a library member is accepted.
 */
public interface Filter {
    /**
     * Returns true to keep the member, false to leave it out.
     */
    public boolean accept(LibraryMember member);
}
