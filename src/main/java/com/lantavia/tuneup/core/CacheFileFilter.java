/*
 * Accepts only regular files with nonzero length, so duplicate search never compares directories
 * or empty files.
 */
package com.lantavia.tuneup.core;

import java.io.File;
import java.io.FileFilter;

class CacheFileFilter implements FileFilter {
  final CleanUpScanner cleanUp;
  
  CacheFileFilter(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public boolean accept(File file) {
    return file.isFile() && file.length() > 0;
  }
}
