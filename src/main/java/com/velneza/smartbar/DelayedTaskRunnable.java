/*
 * Runs the service's updateTask, reading that field each time it runs rather than when this
 * runnable is built.
 */
package com.velneza.smartbar;

class DelayedTaskRunnable implements Runnable {
    final VelneZaService service;

    DelayedTaskRunnable(VelneZaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.updateTask.run();
    }
}
