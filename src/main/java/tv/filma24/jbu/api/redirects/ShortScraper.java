/*
 * Turns a movie's watch links into final URLs. It keeps only the providers listed in
 * SUPPORTED_FORMATS, fetches each link's redirect page with Retrofit and the Jspoon HTML
 * converter, reads the target href, and adds it to the movie. The requests run in parallel on the
 * io scheduler. A shared counter detects the last answer, and then the listener gets one
 * completion event. setRedirectListener must be called before getWatchLinks, because finishSend
 * uses the listener without a check.
 */
package tv.filma24.jbu.api.redirects;

import com.crashlytics.android.Crashlytics;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import pl.droidsonroids.jspoon.annotation.Selector;
import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import tv.filma24.jbu.activities.MovieDetailsActivity;
import tv.filma24.jbu.api.objects.FullMovie;

public class ShortScraper {

    private static final String BASE_URL = "http://redirect.example/";
    private static final String TAG = "ShortScraper";
    /**
     * Static, so the Retrofit service is built once and then reused by every instance.
     */
    private static ShortScraperInterface scrapeService;
    private OnRedirectListener mListener;
    /**
     * Kept in the same order as movieWLinks, so index finalI pairs each response with its
     * provider.
     */
    private List<String> movieWProviders;

    public void setRedirectListener(ShortScraper.OnRedirectListener redirectListener) {
        mListener = redirectListener;
    }

    public void getWatchLinks(final FullMovie fullMovie) {
        scrapeService = createShortInterface();
        final List<String> supportedFormatsList = Arrays.asList(MovieDetailsActivity.SUPPORTED_FORMATS);
        final List<String> movieWLinks = new ArrayList<>();
        movieWProviders = new ArrayList<>();

        // Each entry is an array of provider name at index 0 and link at index 1.
        List<String[]> wStrings = fullMovie.getMovieWStrings();

        for (int i = 0; i < wStrings.size(); i++) {
            String wLink = wStrings.get(i)[1];
            String wProvider = wStrings.get(i)[0];

            if (supportedFormatsList.contains(wProvider)) {
                movieWLinks.add(wLink);
                movieWProviders.add(wProvider);
            }
        }

        // Clears earlier watch links before responses start adding new ones.
        fullMovie.setMovieWatchLinks(new ArrayList<>());
        final int linkNo = movieWLinks.size();
        final AtomicInteger answered = new AtomicInteger();
        // With no supported links no request is made, so completion is reported at once and the
        // loop below runs zero times.
        if (linkNo == 0) finishSend(true);

        for (int i = 0; i < linkNo; i++) {
            final int finalI = i;

            Single<RedirectPage> redirectPageSingle = scrapeService.getFullUrl(extractBaseUrl(movieWLinks.get(i)));

            redirectPageSingle
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableSingleObserver<RedirectPage>() {
                        @Override
                        public void onSuccess(RedirectPage redirectPage) {
                            fullMovie.addMovieWatchLink(movieWProviders.get(finalI), redirectPage.fullUrl);

                            // incrementAndGet is atomic, so exactly one callback sees the count
                            // reach linkNo and reports, on an io thread.
                            if (answered.incrementAndGet() == linkNo) {
                                finishSend(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Crashlytics.logException(e);

                            if (answered.incrementAndGet() == linkNo) {
                                // The status passed on is that of whichever callback answers last,
                                // so earlier successes or failures do not change it.
                                finishSend(false);
                            }
                        }
                    });

        }
    }

    private void finishSend(boolean status) {
        mListener.onRedirectCompletedEvent(status);
    }

    /**
     * With no slash, lastIndexOf returns -1 and the whole string is returned.
     */
    private String extractBaseUrl(String fullUrl) {
        return fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
    }

    private static Retrofit createRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // The Jspoon converter lets the service methods return Single<RedirectPage> parsed
        // straight from the HTML.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JspoonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    private static ShortScraperInterface createShortInterface() {
        return scrapeService == null ? createRetrofit().create(ShortScraperInterface.class) : scrapeService;
    }

    /**
     * Filled from the response HTML. fullUrl is the href of the a.redirect element.
     */
    static class RedirectPage {

        @Selector(value = "a.redirect", attr = "href")
        String fullUrl;
    }

    public interface OnRedirectListener {
        void onRedirectCompletedEvent(boolean status);
    }
}
