// Stand-in for the maker's helper library (lib.ads.core.data.AdItem): one promoted app.
package lib.ads.core.data;

public class AdItem {
    private final String packageName;
    private final String name;
    private final String image;
    private final boolean enabled;

    public AdItem(String packageName, String name, String image, boolean enabled) {
        this.packageName = packageName;
        this.name = name;
        this.image = image;
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app's display name; the package name when the list gives none. */
    public String getName() {
        return name;
    }

    /** Image name, relative to AdsHelper.imageBaseUrl. */
    public String getImage() {
        return image;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
