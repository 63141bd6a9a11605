/*
 * Models a page of series entries for Jspoon to fill.
 */
package tv.filma24.jbu.api.objects.serials;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class SerialPage {

    /**
     * Each matched element becomes one Serial, and its selectors are applied inside that element.
     */
    @Selector(".single-movie")
    public List<Serial> seriale;
}
