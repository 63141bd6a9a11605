/*
 * Plain field holders for one episode page, filled by Jspoon from HTML through the CSS selectors
 * on each field.
 */
package tv.filma24.jbu.api.objects.serials;

import pl.droidsonroids.jspoon.annotation.Selector;

import tv.filma24.jbu.api.objects.WatchLink;

public class Episode {

    @Selector(".syn-wrapper > p")
    public String seriDescription;

    /**
     * Reads the src attribute of the iframe, not its text. Null when nothing matches.
     */
    @Selector(attr = "src", value = ".player-placeholcer > p > iframe")
    public String internalStream;

    /**
     * The matched element is parsed into a WatchLink by that type's own selectors.
     */
    @Selector(value = ".w-links")
    public WatchLink wLinks;
}
