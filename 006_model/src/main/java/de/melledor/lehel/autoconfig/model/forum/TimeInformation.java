/*
 * Carries a forum server's clock reading as a JAXB root element inside ForumConfiguration: a
 * timestamp string, a time zone name and that zone's UTC offset in seconds.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TimeInformation {
    private String forumTimeStamp;
    private String forumTimeZone;
    /**
     * Because it is an int, the offset defaults to 0 when it is never set, which looks the same as
     * a real UTC offset. For comparison, a zone one hour east of UTC is 3600.
     */
    private int forumTimeZoneUTCOffsetInSeconds;

    public String getForumTimeZone() {
        return forumTimeZone;
    }

    public void setForumTimeZone(String forumTimeZone) {
        this.forumTimeZone = forumTimeZone;
    }

    public int getForumTimeZoneUTCOffsetInSeconds() { return forumTimeZoneUTCOffsetInSeconds; }

    public void setForumTimeZoneUTCOffsetInSeconds(final int forumTimeZoneUTCOffsetInSeconds) {
        this.forumTimeZoneUTCOffsetInSeconds = forumTimeZoneUTCOffsetInSeconds;
    }

    public String getForumTimeStamp() {
        return forumTimeStamp;
    }

    public void setForumTimeStamp(String forumTimeStamp) {
        this.forumTimeStamp = forumTimeStamp;
    }

    /**
     * The int offset is also wrapped in single quotes, so 3600 prints as '3600' and an unset
     * offset prints as '0'.
     */
    @Override
    public String toString() {
        return "TimeInformation{" +
                "forumTimeStamp='" + forumTimeStamp + '\'' +
                ", forumTimeZone='" + forumTimeZone + '\'' +
                ", forumTimeZoneUTCOffsetInSeconds='" + forumTimeZoneUTCOffsetInSeconds + '\'' +
                '}';
    }
}
