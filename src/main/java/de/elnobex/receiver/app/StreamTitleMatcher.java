package de.elnobex.receiver.app;

/**
 * This class tries to split the received title from the Exo Player into the artist and title.
 */
public class StreamTitleMatcher {

    // Matches a whitespace or non-word character (except &, ^, . and ') followed by a whitespace.
    private final static String REG_EX_ARTIST_TITLE = "[\\s?\\W&&[^&^.^']]\\s";

    /**
     * Returns null for null input, one element if no separator matches, otherwise at most two.
     */
    public static String[] matchArtistTitle(String artistTitle) {
        String[] result = null;
        if (artistTitle != null) {
            // Example: "Artist - Song" splits at "- " into "Artist " and "Song". The artist keeps
            // its trailing space.
            result = artistTitle.split(REG_EX_ARTIST_TITLE, 2);

            if (result.length == 2) {
                result[1] = result[1].replace("  ", " ").replaceAll(REG_EX_ARTIST_TITLE, " ");
            }
        }

        return result;
    }
}
