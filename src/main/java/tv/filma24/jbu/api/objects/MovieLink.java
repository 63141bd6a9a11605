/*
 * Holds one watch link as a provider and URL pair; its package-private accessors are used by
 * FullMovie in the same package.
 */
package tv.filma24.jbu.api.objects;

import java.io.Serializable;

public class MovieLink implements Serializable {

    private String url;
    private String provider;

    String getUrl() {
        return url;
    }

    String getProvider() {
        return provider;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setProvider(String provider) {
        this.provider = provider;
    }
}
