/*
 * Reports identity and state of a forum server, namely version, build number, status,
 * autoconfiguration mode, product description and two interface versions, as a JAXB root element
 * inside ForumConfiguration. Every field is a String passed through unchanged, so status and mode
 * are free text with no enum or allowed-value check, and unset fields stay null.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SystemInformation {
    /**
     * Version and build number are stored separately and are never combined or compared here.
     */
    private String forumVersion;
    private String forumBuildnumber;
    /**
     * Nothing here interprets status or mode, so a caller matching them must use the exact text
     * received, including its case.
     */
    private String forumServerStatus;
    private String forumAutoconfigurationMode;
    private String forumProductDescription;
    private String forumInterfaceVersion;
    /**
     * The VNA support interface version is independent of forumInterfaceVersion; neither one is
     * derived from the other.
     */
    private String vnaSupportInterfaceVersion;

    public String getForumVersion() {
        return forumVersion;
    }

    public void setForumVersion(String forumVersion) {
        this.forumVersion = forumVersion;
    }

    public String getForumBuildnumber() {
        return forumBuildnumber;
    }

    public void setForumBuildnumber(String forumBuildnumber) {
        this.forumBuildnumber = forumBuildnumber;
    }

    public String getForumServerStatus() {
        return forumServerStatus;
    }

    public void setForumServerStatus(String forumServerStatus) {
        this.forumServerStatus = forumServerStatus;
    }

    public String getForumAutoconfigurationMode() {
        return forumAutoconfigurationMode;
    }

    public void setForumAutoconfigurationMode(String forumAutoconfigurationMode) {
        this.forumAutoconfigurationMode = forumAutoconfigurationMode;
    }

    public String getForumProductDescription() {
        return forumProductDescription;
    }

    public void setForumProductDescription(String forumProductDescription) {
        this.forumProductDescription = forumProductDescription;
    }

    public String getForumInterfaceVersion() {
        return forumInterfaceVersion;
    }

    public void setForumInterfaceVersion(String forumInterfaceVersion) {
        this.forumInterfaceVersion = forumInterfaceVersion;
    }

    public void setVnaSupportInterfaceVersion(final String vnaSupportInterfaceVersion) {
        this.vnaSupportInterfaceVersion = vnaSupportInterfaceVersion;
    }

    public String getVnaSupportInterfaceVersion() { return vnaSupportInterfaceVersion; }

    /**
     * Quotes each value in single quotes, so a null field prints as 'null' and an empty one as ''.
     * Fields follow declaration order.
     */
    @Override
    public String toString() {
        return "SystemInformation{" +
                "forumVersion='" + forumVersion + '\'' +
                ", forumBuildnumber='" + forumBuildnumber + '\'' +
                ", forumServerStatus='" + forumServerStatus + '\'' +
                ", forumAutoconfigurationMode='" + forumAutoconfigurationMode + '\'' +
                ", forumProductDescription='" + forumProductDescription + '\'' +
                ", forumInterfaceVersion='" + forumInterfaceVersion + '\'' +
                ", vnaSupportInterfaceVersion='" + vnaSupportInterfaceVersion + '\'' +
                '}';
    }
}
