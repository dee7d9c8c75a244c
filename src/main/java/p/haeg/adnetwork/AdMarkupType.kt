/*
 * Maps each ad markup category to the string identifier that goes with it, and getValue returns
 * that string so callers compare or send the identifier rather than the enum name.
 */
package p.haeg.adnetwork

enum class AdMarkupType(private val value: String) {
    UNKNOWN("unknown"),
    MRAID_BANNER_HTML("programmatic/banner-html"),
    MRAID_HTML("programmatic/mraid"),
    MRAID_HTML_URL("programmatic/mraid-url"),
    MRAID_HTML_VIDEO("programmatic/admob-video"),
    MRAID_HTML_ENCODED("programmatic/static-interstitial"),
    VAST_ENCODED("programmatic/vast"),
    VAST("programmatic/vast-vpaid"),
    JSON("comet/campaign"),
    ADMOB_AD_REDIRECTION("programmatic/scar-admob-video"),
    ADMOB_AD_REDIRECTION_2("programmatic/scar-admob-display");

    fun getValue(): String {
        return this.value
    }
}
