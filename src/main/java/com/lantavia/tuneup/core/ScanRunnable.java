/*
 * Runs the scanner's runScan with the given mode on the thread that startScan creates.
 */
package com.lantavia.tuneup.core;

class ScanRunnable implements Runnable {
  final CleanUpScanner scanner;
  final int mode;
  
  ScanRunnable(CleanUpScanner scanner, int mode) {
    this.scanner = scanner;
    this.mode = mode;
  }
  
  @Override
  public void run() {
    scanner.runScan(mode);
  }
}
