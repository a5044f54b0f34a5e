package de.melledor.forum.archive;

/**
 * o Modul : archive
 *
 * o Beschreibung : Version information interface.
 */
public interface ForumInterfaceVersion
{
    /**
     * Version number of the Forum classes.
     */
    public static final String VERSION = "1007";
}
