// Stand-in for the JCVideoPlayer library (its short names kept as the app calls them), which no
// registry serves: only the members this app calls.
package fm.jiecao.jcvideoplayer_lib;

/** The video player view. This app shows no video, so no video is ever in full screen. */
public final class JVCideoPlayerStandardSecond {
    private JVCideoPlayerStandardSecond() {
    }

    /** Whether a full-screen video is showing (back would leave it): never in this app. */
    public static boolean a() {
        return false;
    }
}
