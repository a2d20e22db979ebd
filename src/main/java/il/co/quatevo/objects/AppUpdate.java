/*
 * Holds one update entry in one of two shapes: a Section flag with a VersionNumber, or a
 * Description with a Developer. Each constructor leaves the other pair at null or false.
 */
package il.co.quatevo.objects;

public class AppUpdate {

    public boolean Section;
    public String VersionNumber;
    public String Description;
    public String Developer;

    public AppUpdate(boolean section, String versionNumber)
    {
        Section = section;
        VersionNumber = versionNumber;
    }

    public AppUpdate(String description, String developer) {
        Description = description;
        Developer = developer;
    }
}
