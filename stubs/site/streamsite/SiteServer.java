/*
 * Stand-in for the outside servers the app talks to: the streaming site (www.streamsite.example,
 * also reached through the direct IP with that Host header), the link-redirect service
 * (redirect.example, answering too on shortlinks.example, where the pages' watch links point)
 * and the v2 API (api.streamsite.example), whose licence check always refuses.
 * It renders pages from stubs/site/catalogue.json with the markup that the app's @Selector
 * annotations read. start() points the JVM's HTTP proxy at it, so every request of the app ends
 * here and none leaves this machine.
 */
package streamsite;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SiteServer {

    public static final String SITE = "www.streamsite.example";
    private static final String DIR = "stubs/site/";
    private static final int PER_PAGE = 20;

    static class Movie {
        String slug, title, description, quality, released, imdb, duration, trailer, added;
        int views;
        List<String> genres;
        List<String[]> links;
    }

    static class Episode {
        String slug, title, description;
        List<String[]> links;
    }

    static class Serial {
        String slug, title, newEntry;
        List<Episode> episodes;
    }

    static class Catalogue {
        Map<String, String> genres;
        List<Movie> movies;
        List<Serial> serials;
    }

    private final Catalogue catalogue;
    private final Map<String, String> redirects = new HashMap<>();
    private final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
    private final HttpServer server;
    private volatile boolean available = true;

    private SiteServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DIR + "catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free loopback port and makes it the JVM's HTTP proxy.
     */
    public static SiteServer start() throws IOException {
        SiteServer site = new SiteServer();
        // The JDK applies http.proxyHost and http.proxyPort only to plain http: URLs; https:
        // requests ignore them and are not routed here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
        return site;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * While false the streaming site answers 503, as a site that is down does.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Every URL asked for so far, as the client sent it.
     */
    public List<URI> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? String.valueOf(uri.getHost()) : host.replaceAll(":\\d+$", "");
        String path = uri.getPath().replaceAll("/+$", "");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        if (host.equals(SITE) && path.startsWith("/poster/")) {
            body = Files.readAllBytes(Paths.get(DIR + "poster.png"));
            type = "image/png";
        } else if (host.equals(SITE)) {
            String page = available ? site(path, query) : null;
            status = page == null ? (available ? 404 : 503) : 200;
            body = (page == null ? "<html><body>Error</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        } else if ((host.equals("redirect.example") || host.equals("shortlinks.example"))
                && redirects.containsKey(path.substring(1))) {
            body = html("<a class=\"redirect\" href=\"" + redirects.get(path.substring(1)) + "\">Vazhdo</a>")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            // The v2 API's licence check (POST /v2/verify) and anything unknown are refused.
            status = exchange.getRequestMethod().equals("POST") ? 403 : 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String site(String path, Map<String, String> query) {
        String[] parts = path.isEmpty() ? new String[]{""} : path.substring(1).split("/");
        if (parts.length == 3 && parts[0].equals("seriale") && parts[1].equals("page")) {
            return serialList(paged(catalogue.serials, Integer.parseInt(parts[2])));
        }
        if (parts.length == 2 && parts[0].equals("seriale")) {
            Serial serial = find(catalogue.serials, parts[1]);
            return serial == null ? null : episodeList(serial);
        }
        if (parts.length == 2 && parts[0].equals("seria")) {
            for (Serial serial : catalogue.serials) {
                Episode episode = find(serial.episodes, parts[1]);
                if (episode != null) {
                    return episodePage(episode);
                }
            }
            return null;
        }
        if (parts.length == 2 && parts[0].equals("page")) {
            return movieList(paged(sorted(catalogue.movies, query.get("sort"), null, query.get("s")), Integer.parseInt(parts[1])));
        }
        if (parts.length == 3 && parts[1].equals("page") && catalogue.genres.containsKey(parts[0])) {
            List<Movie> movies = sorted(catalogue.movies, null, catalogue.genres.get(parts[0]), query.get("s"));
            return movieList(paged(movies, Integer.parseInt(parts[2])));
        }
        if (parts.length == 1 && parts[0].isEmpty()) {
            return movieList(paged(catalogue.movies, 1));
        }
        Movie movie = parts.length == 1 ? find(catalogue.movies, parts[0]) : null;
        return movie == null ? null : moviePage(movie);
    }

    private static List<Movie> sorted(List<Movie> all, String sort, String genre, String search) {
        List<Movie> movies = new ArrayList<>();
        for (Movie movie : all) {
            if ((genre == null || movie.genres.contains(genre))
                    && (search == null || movie.title.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                movies.add(movie);
            }
        }
        if ("new".equals(sort)) {
            Collections.sort(movies, new Comparator<Movie>() {
                @Override
                public int compare(Movie a, Movie b) {
                    return b.added.compareTo(a.added);
                }
            });
        } else if ("most-view".equals(sort)) {
            Collections.sort(movies, new Comparator<Movie>() {
                @Override
                public int compare(Movie a, Movie b) {
                    return Integer.compare(b.views, a.views);
                }
            });
        }
        return movies;
    }

    private static <T> List<T> paged(List<T> items, int page) {
        int from = Math.max(0, (page - 1) * PER_PAGE);
        return from >= items.size() ? Collections.<T>emptyList() : items.subList(from, Math.min(items.size(), from + PER_PAGE));
    }

    private static <T> T find(List<T> items, String slug) {
        for (T item : items) {
            String itemSlug = item instanceof Movie ? ((Movie) item).slug
                    : item instanceof Serial ? ((Serial) item).slug : ((Episode) item).slug;
            if (itemSlug.equals(slug)) {
                return item;
            }
        }
        return null;
    }

    private String movieList(List<Movie> movies) {
        StringBuilder html = new StringBuilder();
        for (Movie movie : movies) {
            String link = "http://" + SITE + "/" + movie.slug + "/";
            html.append("<div class=\"single-movie\">").append(thumb(link, movie.slug))
                    .append("<div class=\"under-thumb\"><a href=\"").append(link).append("\" title=\"")
                    .append(esc(movie.title)).append("\"><h4>").append(esc(movie.title)).append("</h4></a>")
                    .append("<div class=\"tags\"><ul>");
            for (String genre : movie.genres) {
                html.append("<a href=\"#\"><li>").append(esc(genre)).append("</li></a>");
            }
            html.append("</ul></div></div></div>\n");
        }
        return html(html.toString());
    }

    private String serialList(List<Serial> serials) {
        StringBuilder html = new StringBuilder();
        for (Serial serial : serials) {
            String link = "http://" + SITE + "/seriale/" + serial.slug + "/";
            html.append("<div class=\"single-movie\">").append(thumb(link, serial.slug))
                    .append("<div class=\"new-entry\"><p>").append(esc(serial.newEntry)).append("</p></div>")
                    .append("<div class=\"under-thumb\"><a href=\"").append(link).append("\"><h4>")
                    .append(esc(serial.title)).append("</h4></a></div></div>\n");
        }
        return html(html.toString());
    }

    private String episodeList(Serial serial) {
        StringBuilder html = new StringBuilder();
        for (Episode episode : serial.episodes) {
            String link = "http://" + SITE + "/seria/" + episode.slug + "/";
            html.append("<div class=\"single-movie\" style=\"background-image: url(http://").append(SITE)
                    .append("/poster/").append(serial.slug).append(".png)\">")
                    .append("<div class=\"under-thumb seriale\"><a href=\"").append(link).append("\"><h4>")
                    .append(esc(episode.title)).append("</h4></a></div></div>\n");
        }
        return html(html.toString());
    }

    private String moviePage(Movie movie) {
        return html(player(movie.slug) + synopsis(movie.description)
                + "<div class=\"info\"><span class=\"quality\">" + esc(movie.released) + "</span>"
                + "<span class=\"movie-len\">" + esc(movie.duration) + "</span><span>|</span>"
                + "<span class=\"quality\">" + esc(movie.quality) + "</span></div>"
                + "<div class=\"suggest\"><div><span>IMDb</span><span>" + esc(movie.imdb) + "</span></div></div>"
                + "<iframe id=\"trailer\" src=\"https://www.youtube.com/embed/" + movie.trailer + "\"></iframe>"
                + watchLinks(movie.slug, movie.links));
    }

    private String episodePage(Episode episode) {
        return html(player(episode.slug) + synopsis(episode.description) + watchLinks(episode.slug, episode.links));
    }

    private static String thumb(String link, String slug) {
        return "<a href=\"" + link + "\"><div class=\"thumb-overlay\"><div class=\"xtt\" style=\"background-image: url(http://"
                + SITE + "/poster/" + slug + ".png)\"></div></div></a>";
    }

    private static String player(String slug) {
        return "<div class=\"player-placeholcer\"><p><iframe src=\"http://" + SITE + "/embed/" + slug + ".mp4\"></iframe></p></div>";
    }

    private static String synopsis(String description) {
        return "<div class=\"syn-wrapper\"><p>" + esc(description) + "</p></div>";
    }

    /**
     * Watch links point at the short-link host, whose code the redirect service resolves to the
     * provider's URL.
     */
    private String watchLinks(String slug, List<String[]> links) {
        StringBuilder html = new StringBuilder("<div class=\"w-links\"><ul>");
        for (int i = 0; i < links.size(); i++) {
            String code = slug + "-" + i;
            redirects.put(code, links.get(i)[1]);
            html.append("<a href=\"http://shortlinks.example/").append(code).append("\"><li class=\"")
                    .append(links.get(i)[0]).append("\">").append(links.get(i)[0]).append("</li></a>");
        }
        return html.append("</ul></div>").toString();
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"/main.css\"></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }
}
