/*
 * Opens the option bytes view of one headless main window and checks the tree built from the
 * option bytes, as well as the status and values after a write command is typed into the command
 * field. The tree is read back as a flat list of item texts. A bit line has the form "NAME = value
 * [KIND] text" and is found by its name prefix. Both tests open the view through the menu. The
 * write test leaves DATA0 at 0x5A, so later reads of this main window see that value.
 */
package com.st.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowControllerTest {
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

	/** Texts of the option bytes tree, depth first. */
	@SuppressWarnings("unchecked")
	static List<String> tree() throws Exception {
		// The list works as a stack: an item's children are put in front of the items still
		// waiting, so a whole subtree is read before the next sibling.
		return Fx.call(() -> {
			List<String> texts = new ArrayList<String>();
			List<TreeItem<String>> items = new ArrayList<TreeItem<String>>();
			items.add(((TreeView<String>) main.lookup("#optionBytesTree")).getRoot());
			while (!items.isEmpty()) {
				TreeItem<String> item = items.remove(0);
				texts.add(item.getValue());
				items.addAll(0, item.getChildren());
			}
			return texts;
		});
	}

	static String line(String bitName) throws Exception {
		// The " = " suffix keeps a bit name from matching a longer name that starts with it; the
		// result is null when no line matches.
		return tree().stream().filter(t -> t.startsWith(bitName + " = ")).findFirst().orElse(null);
	}

	static String write(String command) throws Exception {
		// The command is set, the button next to the field is fired and the status is read in one
		// call, so the status is read after the button's handler has returned.
		return Fx.call(() -> {
			((TextField) main.lookup("#optionBytesCommand")).setText(command);
			((Button) main.lookup("#optionBytesCommand").getParent().lookup(".button")).fire();
			return ((Label) main.lookup("#optionBytesStatus")).getText();
		});
	}

	@Test
	void readsAndShowsTheOptionBytes() throws Exception {
		Fx.menu(main, "Option bytes...");
		List<String> texts = tree();
		assertEquals("Option bytes - User option bytes of the simulated device", texts.get(0));
		// With depth-first order, the root is followed by "Bank 1" and then by its first child.
		assertEquals(List.of("Bank 1", "Read Out Protection"), texts.subList(1, 3));
		assertTrue(texts.contains("RDP = 0xAA [COMBOBOX] Level 0, no protection  (Read protection level)"));
		assertTrue(texts.contains("WRP1A_STRT = 0x7F [TEXTFIELDS] 0x0803F800  (First page of the write-protected area)"));
		assertTrue(line("nBOOT0").contains("[CHECKBOX]"));
		assertTrue(line("DATA0").contains("[TEXTFIELD]"));
	}

	@Test
	void writesAnOptionByteAndShowsTheNewValue() throws Exception {
		Fx.menu(main, "Option bytes...");
		assertEquals("Option bytes written", write("DATA0=0x5A BOR_LEV=3"));
		assertTrue(line("DATA0").startsWith("DATA0 = 0x5A [TEXTFIELD]"));
		// The value 3 is shown in hex as "0x3", followed by its combo box text.
		assertTrue(line("BOR_LEV").startsWith("BOR_LEV = 0x3 [COMBOBOX] Reset level about 2.5 V"));

		// An unknown name fails the whole command.
		assertEquals("Option bytes write failed", write("DATA0=0x11 NO_SUCH_BIT=1"));
		// The failed command changes nothing: DATA0 keeps 0x5A even though "DATA0=0x11" came first
		// in the command.
		assertTrue(line("DATA0").startsWith("DATA0 = 0x5A "));
	}
}
