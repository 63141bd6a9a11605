package tv.filma24.jbu.api.objects;

/**
 * Body and answer of the v2 API's report call. No screen sends one yet, so it has no fields.
 */
public class Report {
}
