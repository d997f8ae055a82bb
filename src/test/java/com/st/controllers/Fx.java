package com.st.controllers;

import com.st.updaterManager.FileManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: runs code on the (headless) JavaFX thread, opens the main window and finds its
 * menu items and the windows it opens.
 */
final class Fx {

	private Fx() {
	}

	/** Folder of the 12 test loaders LDR01_BOARDA .. LDR12_BOARDB, listed by ExternalWindowController. */
	static final Path LOADERS = Paths.get("target", "test-loaders").toAbsolutePath();

	/**
	 * Starts the toolkit once. The first main window loads ExternalWindowController, which lists the
	 * loaders of the working folder when it is loaded, so that is done here first, in LOADERS.
	 * LDR03, 06, 09 and 12 share one start address.
	 */
	static synchronized void start() throws Exception {
		if (!Files.isDirectory(LOADERS)) {
			Files.createDirectories(LOADERS);
			for (int i = 1; i <= 12; i++) {
				String name = String.format("LDR%02d_BOARD%s", i, (i % 2 == 1) ? "A" : "B");
				int size = (i == 1) ? 65536 : (i == 2) ? 16777216 : (i == 3) ? 1000 : 0x100000;
				long start = (i % 3 == 0) ? 0x90000000L : 0x60000000L + i * 0x100000L;
				Files.writeString(LOADERS.resolve(name + ".stldr"), "name=" + name + "\ntype=" + (i - 1) + "\nstart="
						+ start + "\nsize=" + size + "\npage=" + ((i == 1) ? "0x1000" : "256") + "\n");
			}
		}
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", LOADERS.toString());
		try {
			Class.forName(ExternalWindowController.class.getName(), true, Fx.class.getClassLoader());
		} finally {
			System.setProperty("user.dir", userDir);
		}
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// one toolkit per JVM
		}
		Platform.setImplicitExit(false);
	}

	static <T> T call(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		Platform.runLater(future);
		return future.get(20, TimeUnit.SECONDS);
	}

	static void run(Runnable task) throws Exception {
		call(() -> {
			task.run();
			return null;
		});
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Opens the main window as the application does and gives its root. Its start-up connection
	 * check runs in the background; "Do not show this message again" is ticked in the tests' ini so
	 * that no "Connection Error" dialog opens when the update server is not reached.
	 */
	static Parent openMainWindow() throws Exception {
		FileManager.setUpdateIniParameter("Windows", "ShowAgain", "0");
		return call(() -> {
			Parent root = FXMLLoader.load(Fx.class.getResource("/fxml/MainWindow.fxml"));
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			stage.show();
			return root;
		});
	}

	/** Fires the menu item of the main window with this text. */
	static void menu(Parent mainRoot, String text) throws Exception {
		run(() -> {
			for (Menu menu : ((MenuBar) mainRoot.lookup("#menuBar")).getMenus()) {
				for (MenuItem item : menu.getItems()) {
					if (text.equals(item.getText())) {
						item.fire();
						return;
					}
				}
			}
			throw new AssertionError("no menu item " + text);
		});
	}

	/** The shown window with this title. */
	static Stage window(String title) throws Exception {
		return call(() -> {
			for (Window window : Window.getWindows()) {
				if ((window instanceof Stage) && title.equals(((Stage) window).getTitle())) {
					return (Stage) window;
				}
			}
			throw new AssertionError("no window " + title);
		});
	}

	static void closeAll() throws Exception {
		run(() -> {
			for (Window window : Window.getWindows().toArray(new Window[0])) {
				window.hide();
			}
		});
	}
}
