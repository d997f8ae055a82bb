package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: the headless JavaFX thread and the lookups of the RF tool's
 * windows, controls and menu items.
 */
final class RfFx {

    private RfFx() {
    }

    static synchronized void start() {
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
        return future.get(30, TimeUnit.SECONDS);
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

    /** A mouse click on the node, as its onMouseClicked handler gets it (FX thread). */
    static void click(EventTarget node) {
        javafx.event.Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** The node of this fx:id in the shown windows, a visible one first (FX thread). */
    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id) {
        Node found = null;
        for (Window window : Window.getWindows()) {
            for (Node node : window.getScene().getRoot().lookupAll("#" + id)) {
                if (node.isVisible()) {
                    return (T) node;
                }
                found = (found == null) ? node : found;
            }
        }
        if (found == null) {
            throw new AssertionError("no node " + id);
        }
        return (T) found;
    }

    /** Fires the button of this fx:id (FX thread). */
    static void fire(String id) {
        ((ButtonBase) node(id)).fire();
    }

    /** The text of the field or label of this fx:id (FX thread). */
    static String text(String id) {
        Node node = node(id);
        return (node instanceof TextInputControl) ? ((TextInputControl) node).getText() : ((Labeled) node).getText();
    }

    /** Fires the menu item of this text in the menu bar of the root (FX thread). */
    static void menu(Parent root, String text) {
        for (Menu menu : ((MenuBar) root.lookup(".menu-bar")).getMenus()) {
            if (fire(menu, text)) {
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static boolean fire(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText()) && !(item instanceof Menu)) {
                item.fire();
                return true;
            }
            if (item instanceof Menu && fire((Menu) item, text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the labels of the shown windows of this title (FX thread). */
    static List<String> windowTexts(String title) {
        List<String> texts = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && title.equals(((Stage) window).getTitle()) && window.isShowing()) {
                for (Node label : window.getScene().getRoot().lookupAll(".label")) {
                    texts.add(((Label) label).getText());
                }
            }
        }
        return texts;
    }

    /** Closes the windows of this title (FX thread). */
    static void close(String title) {
        for (Window window : Window.getWindows().toArray(new Window[0])) {
            if (window instanceof Stage && title.equals(((Stage) window).getTitle())) {
                window.hide();
            }
        }
    }
}
