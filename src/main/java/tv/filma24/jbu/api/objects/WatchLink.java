/*
 * Holds parallel lists scraped by jspoon: each anchor's href and each anchor's list-item class,
 * which FullMovie pairs by index.
 */
package tv.filma24.jbu.api.objects;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class WatchLink {
    @Selector(attr = "href", value = "a")
    public List<String> shortLink;

    @Selector(attr = "class", value = "a > li")
    public List<String> linkType;
}
