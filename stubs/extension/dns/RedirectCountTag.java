/*
 * Stand-in for the in-house OkHttp fork's request tag (extension.dns) that carries how many
 * redirects a request may follow; RedirectInterceptor reads it.
 */
package extension.dns;

public class RedirectCountTag {
    private final int count;

    public RedirectCountTag(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
