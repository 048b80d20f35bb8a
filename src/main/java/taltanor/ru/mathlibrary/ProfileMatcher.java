/*
 * Decides whether cached channels were saved for the current profile.
 */
package taltanor.ru.mathlibrary;

public class ProfileMatcher {

    /**
     * True when the profile saved with the cached channels is the current one.
     */
    public static boolean matches(String savedProfile, String profile) {
        // Exact, case-sensitive equality; savedProfile is the receiver and must not be null, while
        // a null profile just gives false.
        return savedProfile.equals(profile);
    }
}
