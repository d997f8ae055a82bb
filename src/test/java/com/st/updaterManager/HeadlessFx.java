package com.st.updaterManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.stage.Window;

/**
 * Test helper: the JavaFX toolkit on the headless Monocle platform, and waits on its thread.
 */
public class HeadlessFx {

	public static void start() {
		System.setProperty("glass.platform", "Monocle");
		System.setProperty("monocle.platform", "Headless");
		System.setProperty("prism.order", "sw");
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// started by another test class
		}
		Platform.setImplicitExit(false);
	}

	/** Run on the FX thread and give the result */
	public static <T> T call(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	/** Wait until a shown window matches */
	public static Window waitForWindow(Predicate<Window> test) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Window found = call(() -> Window.getWindows().stream().filter(test).findFirst().orElse(null));
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("window not shown");
	}
}
