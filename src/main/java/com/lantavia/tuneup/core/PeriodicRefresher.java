/*
 * Refreshes traffic once a minute: each run updates the service's figures, then reposts itself on
 * the service's handler.
 */
package com.lantavia.tuneup.core;

class PeriodicRefresher implements Runnable {
	final TuneupService service;
	
	PeriodicRefresher(TuneupService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.updateTraffic();
		service.handler.postDelayed(this, 60000);
	}
}
