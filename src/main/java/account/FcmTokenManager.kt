package account

import java.util.Locale

/** The app's device-level settings; here the language that subtitles and audio tracks follow. */
object FcmTokenManager {

    /** A language as a BCP 47 tag, e.g. "en-US". */
    class Language(val value: String)

    /** The system's language. */
    fun getSystemLanguage(): Language? = Language(Locale.getDefault().toLanguageTag())
}
