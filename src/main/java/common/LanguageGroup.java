package common;

/* A language code and its text (Kotlin's Pair as LicenceDialogs builds its tables). */
public final class LanguageGroup {
    public final String first;
    public final Object second;

    public LanguageGroup(String first, Object second) {
        this.first = first;
        this.second = second;
    }
}
