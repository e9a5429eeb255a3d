/*
 * Prints the home menu for a log-in taken from the user and password properties, defaulting to
 * admin and 123456; with -Dopen it also prints one screen's texts.
 */
package com.sollero.dldemo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stub in-process, log-in as a seeded user, the home menu printed;
 * -Dopen=ENTRY opens one entry and prints that screen's texts. Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("user", "admin");
		String password = System.getProperty("password", "123456");
		CameraActivity home = Screens.home(user, password);
		System.out.println("== logged in as " + user + "; home menu:");
		for (int i = 0; i < home.names.size(); i++) {
			// Each entry is printed with its screen's class name, so either form can be passed to
			// -Dopen.
			System.out.println("  " + home.names.get(i) + "  (" + home.screens.get(i).getSimpleName() + ")");
		}
		String open = System.getProperty("open");
		// An empty -Dopen value counts the same as none.
		if (open != null && !open.isEmpty()) {
			Activity screen = Screens.open(home, open);
			System.out.println("== " + screen.getClass().getSimpleName() + ":");
			// Reading from the decor view covers the whole window, including any action bar text.
			System.out.print(Screens.texts(screen.getWindow().getDecorView()));
		}
	}
}
