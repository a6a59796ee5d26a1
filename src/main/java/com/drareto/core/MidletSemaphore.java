package com.drareto.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The repaint signal. signal(), update() and release() count a request and return at once; a
 * repaint thread waits on the count and repaints the canvas on display. clear() drops the
 * requests still pending. No caller ever waits for a repaint.
 */
public final class MidletSemaphore implements Runnable {
	/**
	 * Counts requests since the last repaint. run() resets it to 0, so a burst of signals costs
	 * one repaint.
	 */
	private int pending = 0;

	public MidletSemaphore() {
		// Each MidletSemaphore starts its own repaint thread.
		new Thread(this).start();
	}

	public final synchronized void signal() {
		pending++;
		notify();
	}

	public final void update() {
		signal();
	}

	public final void release() {
		signal();
	}

	public final synchronized void clear() {
		pending = 0;
	}

	public final void run() {
		try {
			while (true) {
				synchronized (this) {
					while (pending == 0) {
						wait();
					}
					// Every request counted so far is served by the single repaint below.
					pending = 0;
				}
				// destroyApp wakes this thread once more so that it ends with the MIDlet.
				if (CoreMidlet.isExitApp) {
					return;
				}
				// Only a Canvas on display is repainted; other displayables are left alone.
				Displayable shown = CoreMidlet.MIDLET_DISPLAY.getCurrent();
				if (shown instanceof Canvas) {
					try {
						((Canvas) shown).repaint();
					} catch (RuntimeException e) {
						// MicroEmulator's event queue can throw when a repaint is merged into the
						// paint it is sending at that moment; that paint still runs, and this
						// thread must go on to serve the next requests.
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}
}
