package de.elnobex.receiver.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StreamTitleMatcherTest {

    /** Splits once at a separator followed by a space ("- ", ": ", two spaces); the artist keeps its trailing space, later separators in the title become a space. */
    @Test
    public void splitsArtistAndTitleAtFirstSeparator() {
        assertArrayEquals(new String[]{"Artist ", "Song"}, StreamTitleMatcher.matchArtistTitle("Artist - Song"));
        assertArrayEquals(new String[]{"A B", "C"}, StreamTitleMatcher.matchArtistTitle("A B: C"));
        assertArrayEquals(new String[]{"A", "B"}, StreamTitleMatcher.matchArtistTitle("A  B"));
        assertArrayEquals(new String[]{"A ", "B C"}, StreamTitleMatcher.matchArtistTitle("A - B/ C"));
        assertArrayEquals(new String[]{"Jingle"}, StreamTitleMatcher.matchArtistTitle("Jingle"));
        assertNull(StreamTitleMatcher.matchArtistTitle(null));
    }

    /** "&", "." and "'" followed by a space do not split. */
    @Test
    public void ampersandDotAndQuoteDoNotSplit() {
        assertArrayEquals(new String[]{"Dr. Dre & Rock 'n' Roll ", "Song"},
                StreamTitleMatcher.matchArtistTitle("Dr. Dre & Rock 'n' Roll - Song"));
    }
}
