package com.drareto.core;

import unnamed.MainCanvas;
import unnamed.Theme;

/**
 * The MIDlet that the phone starts. Its first startApp builds the canvas and shows the splash; a
 * startApp after pauseApp shows the canvas again.
 */
public final class BPMidlet extends CoreMidlet {
	/** Menu rows per page; -1 is replaced with the menu length, so the menu is one page. */
	public static int ITEM_PER_PAGE = -1;

	/** Adds the "More Applications..." row to the main menu, with the screens behind it. */
	public static final boolean IS_PROMO = true;

	public void startApp() {
		// A startApp after pauseApp only shows the existing canvas again and queues a repaint; the
		// splash, semaphore and canvas are not built a second time.
		if (isPaused) {
			isPaused = false;
			switchDisplay(MainCanvas.instance);
			sem.signal();
			return;
		}
		// The shipped texts are English, and Theme and BitmapFont read the language when they
		// first load, so it is chosen before anything touches them.
		LANG_SECOND = "EN";
		VSERV_BCI_orgApp_Start_000();
		sem = new MidletSemaphore();
		APP_VERSION = getAppProperty("MIDlet-Version");
		Theme.linkPrefix = getAppProperty("Link-Prefix");
		Theme.promptText = getAppProperty("Prompt-Text");
		MainCanvas.instance = new MainCanvas();
		MainCanvas.instance.showSplashScreen();
	}

	public void pauseApp() {
		// Only the flag is set here. PauseTest expects the splash to stay in state 10 with
		// progress 0 while the app is paused.
		isPaused = true;
	}

	public void destroyApp(boolean unconditional) {
		// The flag is set before the signal, so the woken repaint thread sees it and returns.
		isExitApp = true;
		sem.signal();
	}
}
