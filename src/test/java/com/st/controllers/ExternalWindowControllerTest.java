/*
 * Drives the "External loaders" window of one headless main window through the Fx helpers, and
 * checks its table, filter and selection against the twelve loader files that Fx.start writes. The
 * main window is opened once for the class, and after each test every other window is hidden, so
 * each test reopens the loader window from scratch. The selection lives in static lists of
 * ExternalWindowController, so it outlasts a reopened window. The filter test clears its text at
 * the end and the selection test ends with Deselect all, so neither leaves state that the other
 * depends on.
 */
package com.st.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.api.Programmer;
import com.st.models.ExternalLoaderElement;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExternalWindowControllerTest {
	/**
	 * Shared root of the main window; the cleanup after each test compares each window against it
	 * so that the main window stays open.
	 */
	static Parent main;

	@BeforeAll
	static void open() throws Exception {
		Fx.start();
		main = Fx.openMainWindow();
	}

	@AfterAll
	static void close() throws Exception {
		Fx.closeAll();
	}

	@AfterEach
	void closeLoaderWindow() throws Exception {
		Fx.run(() -> {
			// The windows are copied to an array first, because hiding a window takes it out of
			// the live list being walked.
			for (Window window : Window.getWindows().toArray(new Window[0])) {
				if (window.getScene().getRoot() != main) {
					window.hide();
				}
			}
		});
	}

	/**
	 * Fx.window throws an AssertionError if the menu item did not open a window with this title.
	 */
	static Parent openLoaders() throws Exception {
		Fx.menu(main, "External loaders...");
		Stage stage = Fx.window("External loaders");
		return stage.getScene().getRoot();
	}

	@SuppressWarnings("unchecked")
	static TableView<ExternalLoaderElement> table(Parent window) {
		return (TableView<ExternalLoaderElement>) window.lookup("#loadersTable");
	}

	/** Clicks the checkbox of a row (queued on the JavaFX thread, not waited for). */
	static void clickRow(Parent window, int row) throws Exception {
		// lookupAll only finds cells that already exist, so CSS and layout are applied first to
		// make the table build its row cells; the row's cell is the one whose index matches and
		// whose graphic is a CheckBox.
		CheckBox box = Fx.call(() -> {
			window.applyCss();
			window.layout();
			for (Node node : window.lookupAll(".table-cell")) {
				TableCell<?, ?> cell = (TableCell<?, ?>) node;
				if ((cell.getIndex() == row) && (cell.getGraphic() instanceof CheckBox)) {
					return (CheckBox) cell.getGraphic();
				}
			}
			throw new AssertionError("no checkbox in row " + row);
		});
		// The fire is queued rather than run through Fx.run, so a click that opens a modal message
		// does not hold up the caller.
		Platform.runLater(box::fire);
	}

	static void click(Parent window, int row) throws Exception {
		clickRow(window, row);
		// The empty task runs after the queued fire, because tasks given to runLater run in order,
		// so this waits until the click has been handled.
		Fx.run(() -> {
		});
	}

	@Test
	void listsTheFolderLoadersWithTheirLabelsAndFiltersThem() throws Exception {
		Parent window = openLoaders();
		// The items are copied on the JavaFX thread so the asserts read a list that cannot change
		// under them.
		List<ExternalLoaderElement> rows = Fx.call(() -> List.copyOf(table(window).getItems()));
		assertEquals(12, rows.size());
		ExternalLoaderElement first = rows.get(0);
		// LDR01 is written with start 0x60000000 + 1 * 0x100000 = 0x60100000, size 65536 shown as
		// "64K", and page "0x1000" kept as written.
		assertEquals("LDR01_BOARDA", first.getDeviceName());
		assertEquals("BOARDA", first.getBoardName());
		assertEquals("0x60100000", first.getStartAddress());
		assertEquals("UNKOWN", first.getType());
		assertEquals("64K", first.getSize());
		assertEquals("0x1000", first.getPageSize());
		assertEquals(Fx.LOADERS.resolve("LDR01_BOARDA.stldr").toString(), first.getFilePath());
		assertEquals("MCU_FLASH", rows.get(1).getType());
		assertEquals("16M", rows.get(1).getSize());
		// LDR03 is written with size 1000 and gets no size text; its start is the shared
		// 0x90000000 (i = 3 is a multiple of 3).
		assertNull(rows.get(2).getSize());
		assertEquals("0x90000000", rows.get(2).getStartAddress());
		assertEquals("1M", rows.get(3).getSize());
		// LDR04 has size 0x100000 shown as "1M", and page 256 is shown as "0x100".
		assertEquals("0x100", rows.get(3).getPageSize());
		assertEquals("I2C_EEPROM", rows.get(10).getType());
		assertNull(rows.get(11).getType());

		Fx.run(() -> ((TextField) window.lookup("#filter")).setText("boardB"));
		// "boardB" matches the six even-numbered loaders, so matching ignores case; "ldr1" then
		// matches only LDR10, LDR11 and LDR12.
		assertEquals(6, (int) Fx.call(() -> table(window).getItems().size()));
		Fx.run(() -> ((TextField) window.lookup("#filter")).setText("ldr1"));
		assertEquals(3, (int) Fx.call(() -> table(window).getItems().size()));

		// The filter text is kept for the next opening of the window.
		closeLoaderWindow();
		Parent again = openLoaders();
		assertEquals("ldr1", Fx.call(() -> ((TextField) again.lookup("#filter")).getText()));
		// The first row after reopening is LDR10_BOARDB, so the kept filter is also applied, not
		// only shown.
		assertEquals("LDR10_BOARDB", Fx.call(() -> table(again).getItems().get(0).getDeviceName()));
		// The filter is cleared so that a later opening lists all twelve rows.
		Fx.run(() -> ((TextField) again.lookup("#filter")).setText(""));
	}

	@Test
	void selectsAtMostTenLoadersKeepsThemOnReopenAndDeselectsAll() throws Exception {
		Parent window = openLoaders();
		for (int row = 0; row < 10; row++) {
			click(window, row);
		}
		// Rows 0 to 9 are LDR01 to LDR10; each ticked loader adds one entry to the info list and
		// one path to selectedExtLoaders.
		assertEquals(10, ExternalWindowController.external_loader_info_List.size());
		assertEquals(10, ExternalWindowController.selectedExtLoaders.size());
		// Three selected loaders share 0x90000000, which is listed once.
		assertEquals(8, ExternalWindowController.startAddressList.size());
		Label names = (Label) main.lookup("#externalLoaderNames");
		// The label joins the selected device names with ", " in the order they were ticked.
		assertTrue(Fx.call(names::getText).startsWith("LDR01_BOARDA, LDR02_BOARDB"));
		assertEquals("SDRAM", Programmer.getInstance().getExternalFlashType());

		// The eleventh is refused with a message.
		clickRow(window, 10);
		// The click was only queued, so this polls until a window whose root is a DialogPane
		// exists.
		Fx.waitFor(() -> Window.getWindows().stream()
				.anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
		String message = Fx.call(() -> {
			DialogPane pane = (DialogPane) Window.getWindows().stream()
					.filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().get().getScene().getRoot();
			((Button) pane.lookupButton(ButtonType.OK)).fire();
			return pane.getContentText();
		});
		assertEquals("Only 10 external memory loaders can be selected at the same time!", message);
		Fx.waitFor(() -> Window.getWindows().stream().noneMatch(w -> w.getScene().getRoot() instanceof DialogPane));
		assertFalse(Fx.call(() -> table(window).getItems().get(10).getSelect()));
		assertEquals(10, ExternalWindowController.external_loader_info_List.size());

		// Unselect the first one; its info entry and address go.
		String firstPath = Fx.call(() -> table(window).getItems().get(0).getFilePath());
		click(window, 0);
		assertEquals(9, ExternalWindowController.external_loader_info_List.size());
		assertFalse(ExternalWindowController.selectedExtLoaders.contains(firstPath));
		// Addresses are kept as decimal text, so 0x60100000 is looked up as
		// Integer.toString(0x60100000).
		assertFalse(ExternalWindowController.startAddressList.contains(Integer.toString(0x60100000)));
		assertTrue(Fx.call(names::getText).startsWith("LDR02_BOARDB"));

		// Reopened, the window shows the same selection.
		closeLoaderWindow();
		Parent again = openLoaders();
		// Only rows 1 to 9 are still ticked: row 0 was unticked, row 10 was refused and row 11 was
		// never clicked.
		for (int row = 0; row < 12; row++) {
			final int r = row;
			assertEquals(row >= 1 && row <= 9, (boolean) Fx.call(() -> table(again).getItems().get(r).getSelect()),
					"row " + row);
		}
		assertEquals(9, ExternalWindowController.external_loader_info_List.size());

		// Deselect all unloads and unchecks every loader.
		Fx.run(() -> ((Button) again.lookup("#deselectAll")).fire());
		assertTrue(Fx.call(() -> table(again).getItems().stream().noneMatch(ExternalLoaderElement::getSelect)));
		assertTrue(ExternalWindowController.external_loader_info_List.isEmpty());
		assertTrue(ExternalWindowController.selectedExtLoaders.isEmpty());
		assertTrue(ExternalWindowController.startAddressList.isEmpty());
		assertEquals("", Programmer.getInstance().getExternalFlashType());
		assertEquals("No external loader", Fx.call(names::getText));
		// With nothing selected, Deselect all is disabled.
		assertTrue(Fx.call(() -> again.lookup("#deselectAll").isDisabled()));
	}
}
