// Stand-in for the JCVideoPlayer library (its short names kept as the app calls them), which no
// registry serves: only the members this app calls.
package fm.jiecao.jcvideoplayer_lib;

/** The player manager, one per process. */
public final class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    /** The single manager. */
    public static c a() {
        return INSTANCE;
    }

    /** Leaves full screen. No video is ever in full screen in this app, so there is nothing to do. */
    public void e() {
    }
}
