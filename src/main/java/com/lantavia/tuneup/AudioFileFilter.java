/*
 * Keeps only files whose path ends in one of six audio extensions, ignoring letter case.
 */
package com.lantavia.tuneup;

import java.io.File;
import java.io.FileFilter;

class AudioFileFilter implements FileFilter {
    final CleanUpActivity activity;

    AudioFileFilter(CleanUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        // The whole path is lower-cased first, so "Song.MP3" becomes "song.mp3" and matches the
        // ".mp3" test.
        String name = file.getPath().toLowerCase();
        return name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".wma") || name.endsWith(".eacc") || name.endsWith(".ac3") || name.endsWith(".flac");
    }
}
