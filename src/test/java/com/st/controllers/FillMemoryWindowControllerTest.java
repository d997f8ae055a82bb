/*
 * Fills memory through the "Fill memory" dialog, opened once from the main window menu, and checks
 * the hex dump that appears in the main window's text area as well as the length limit of the
 * dialog fields. Both tests share the same dialog root, so the chosen width and the field texts
 * carry over from one test to the next.
 */
package com.st.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FillMemoryWindowControllerTest {
	static Parent main;
	static Parent dialog;

	@BeforeAll
	static void openDialog() throws Exception {
		Fx.start();
		main = Fx.openMainWindow();
		Fx.menu(main, "Fill memory...");
		dialog = Fx.window("Fill memory").getScene().getRoot();
	}

	@AfterAll
	static void close() throws Exception {
		Fx.closeAll();
	}

	/**
	 * All four steps run in one call on the JavaFX thread; the width "1", "2" or "3" picks the
	 * radio button by id suffix, and the first ".button" in the dialog is fired.
	 */
	static void fill(String start, String size, String data, String width) throws Exception {
		Fx.run(() -> {
			((TextField) dialog.lookup("#startAddressField")).setText(start);
			((TextField) dialog.lookup("#sizeField")).setText(size);
			((TextField) dialog.lookup("#dataField")).setText(data);
			((RadioButton) dialog.lookup("#fillingDataSize" + width)).fire();
			((Button) dialog.lookup(".button")).fire();
		});
	}

	@Test
	void fillsWithAnEightSixteenOrThirtyTwoBitPatternAndShowsTheRange() throws Exception {
		TextArea view = (TextArea) main.lookup(".text-area");
		fill("0x08000000", "0x10", "0xA5", "1");
		// 0x10 bytes of the 8-bit pattern fill exactly one 16-byte dump line.
		assertTrue(Fx.call(view::getText).contains("0x08000000: A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5 A5\n"));
		fill("0x08000010", "0x10", "0x1234", "2");
		// The 16-bit pattern 0x1234 is laid down low byte first, so the line shows "34 12" eight
		// times.
		assertTrue(Fx.call(view::getText).contains("0x08000010: 34 12 34 12 34 12 34 12 34 12 34 12 34 12 34 12\n"));
		fill("0x08000020", "0x8", "0x11223344", "3");
		// The 32-bit pattern 0x11223344 over 8 bytes gives "44 33 22 11" twice, and the rest of
		// that line shows FF.
		assertTrue(Fx.call(view::getText).contains("0x08000020: 44 33 22 11 44 33 22 11 FF FF FF FF FF FF FF FF\n"));
		// Only the last chosen width stays selected.
		assertFalse(Fx.call(() -> ((RadioButton) dialog.lookup("#fillingDataSize1")).isSelected()));
		assertFalse(Fx.call(() -> ((RadioButton) dialog.lookup("#fillingDataSize2")).isSelected()));
	}

	@Test
	void cutsEachFieldToTenCharacters() throws Exception {
		// Each 12-character text is cut to its first 10: "0x0800000012" becomes "0x08000000" and
		// "0xAABBCCDDEE" becomes "0xAABBCCDD".
		Fx.run(() -> ((TextField) dialog.lookup("#startAddressField")).setText("0x0800000012"));
		Fx.run(() -> ((TextField) dialog.lookup("#dataField")).setText("0xAABBCCDDEE"));
		assertEquals("0x08000000", Fx.call(() -> ((TextField) dialog.lookup("#startAddressField")).getText()));
		assertEquals("0xAABBCCDD", Fx.call(() -> ((TextField) dialog.lookup("#dataField")).getText()));
	}
}
