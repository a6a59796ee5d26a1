package com.drareto.core;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.TextResources;

public abstract class CoreMidlet extends MIDlet {
	public static CoreMidlet midlet = null;

	public static Display MIDLET_DISPLAY = null;// this is the initial vendor
												// specific display...for some
												// vendors or FOR FIRST
												// TIME
												// INITIALIZING ONL...

	public static boolean isPaused = false;
	public static String APP_VERSION = "";
	public MidletSemaphore sem;
	public static String LANG_SECOND = "HI";
	public static String SEL_LANGUAGE = "EN";		//default value for startup page
	public static int HEADER_HEIGHT = 27;
	public static int FOOTER_HEIGHT = 22;
	public static boolean isExitApp = false;
	
	/**
	 * Shows o only when it is the current MainCanvas.instance and not already on display; any other
	 * object, or null, changes nothing. The semaphore is cleared and a collection is requested on
	 * every call, so midlet must already be set.
	 */
	public static final void switchDisplay(Object o) {
		if (o != null && o == MainCanvas.instance) {
			if (MIDLET_DISPLAY.getCurrent() != MainCanvas.instance) {
				MIDLET_DISPLAY.setCurrent((Displayable) o);
			}
		}
		midlet.sem.clear();
		System.gc();
		Runtime.getRuntime().gc();
	}
	/**
	 * Marks the exit first, drops the shared text resources, then runs destroyApp before
	 * notifyDestroyed.
	 */
	public void exitApp() {
		isExitApp = true;
		//to dispose resources
		TextResources.instance = null;
		this.destroyApp(true);
		this.notifyDestroyed();
	}
	public void VSERV_BCI_orgApp_Start_000() {
		sem = null;
		// Sets the static midlet and display that switchDisplay relies on; calling switchDisplay
		// before this method throws a NullPointerException.
		midlet = this;
		MIDLET_DISPLAY = Display.getDisplay(this); // ini..line for VENDOR
													// SPECIFIC..
		isExitApp = false;
	}
	public abstract void destroyApp(boolean unconditional);
	public abstract void pauseApp();
	public abstract void startApp();
}
