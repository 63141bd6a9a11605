/*
 * Holds one series entry scraped by Jspoon: title, new-entry text, link and poster style, each
 * read from its own selector.
 */
package tv.filma24.jbu.api.objects.serials;

import pl.droidsonroids.jspoon.annotation.Selector;

public class Serial {

    @Selector(".under-thumb > a > h4")
    public String serialTitle;

    @Selector(value = ".new-entry > p")
    public String newEntry;

    /**
     * There are two link and two poster fields because different page layouts can match different
     * selectors. Any field can stay null.
     */
    @Selector(value = ".under-thumb.seriale > a", attr = "href")
    public String serialLink2;

    @Selector(attr = "href", value = ".under-thumb > a")
    public String serialLink;

    /**
     * Holds the raw style attribute text, not a parsed image URL.
     */
    @Selector(attr = "style", value = "a > .thumb-overlay > .xtt")
    public String serialPosterStyle;

    @Selector(attr = "style", value = ".single-movie")
    public String serialPosterStyle2;
}
