/*
 * Builds a memory view with address and size fields, a Read button and a read-only text area, kept
 * as one instance. readMainMemory parses both fields, reads that many bytes through Programmer and
 * writes them as rows of 16 bytes, each led by its address; a parse error or a failed read shows a
 * message instead.
 */
package com.st.edition;

import com.st.api.Programmer;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memory view of the main window (a singleton, created on the JavaFX thread): reads the device's
 * main memory from an address and size through Programmer and shows it as a hex dump.
 */
public class EditionWindow {
	private static final Logger LOGGER = LogManager.getLogger(EditionWindow.class.getName());
	/**
	 * Created lazily without locking, so getInstance is meant for a single thread.
	 */
	private static EditionWindow instance = null;
	private TextField addressField = new TextField("0x08000000");
	private TextField sizeField = new TextField("0x400");
	private TextArea memoryArea = new TextArea();
	private VBox view;

	private EditionWindow() {
		Button readButton = new Button("Read");
		readButton.setOnAction(e -> readMainMemory());
		memoryArea.setEditable(false);
		// A monospaced font keeps the dump columns aligned.
		memoryArea.setFont(Font.font("Monospaced", 12));
		HBox bar = new HBox(6, new Label("Address"), addressField, new Label("Size"), sizeField, readButton);
		view = new VBox(6, bar, memoryArea);
		view.setPadding(new Insets(6));
		VBox.setVgrow(memoryArea, Priority.ALWAYS);
	}

	public static EditionWindow getInstance() {
		if (instance == null) {
			instance = new EditionWindow();
		}
		return instance;
	}

	public Node getView() {
		return view;
	}

	public void readMainMemory() {
		Programmer prog = Programmer.getInstance();
		if (prog == null) {
			return;
		}
		int address;
		int size;
		try {
			// Long.decode accepts "0x", "#", octal with a leading 0 and decimal; parsing as long
			// then narrowing lets 0xFFFFFFFF pass as the int -1 with the same 32 bits.
			address = Long.decode(addressField.getText().trim()).intValue();
			size = Long.decode(sizeField.getText().trim()).intValue();
		} catch (NumberFormatException e) {
			memoryArea.setText("Invalid address or size");
			return;
		}
		// A size of 0 or less skips the read and shows the "Cannot read" message.
		byte[] data = (size > 0) ? prog.readMemory(address, size) : null;
		if (data == null) {
			LOGGER.error("Cannot read " + sizeField.getText() + " bytes at " + addressField.getText());
			memoryArea.setText("Cannot read " + sizeField.getText() + " bytes at " + addressField.getText());
			return;
		}
		StringBuilder dump = new StringBuilder();
		// For example, address 0x08000000 and size 36 give rows at 0x08000000 and 0x08000010 with
		// 16 bytes each and 0x08000020 with 4.
		for (int i = 0; i < data.length; i += 16) {
			dump.append(String.format("0x%08X:", address + i));
			for (int j = i; (j < i + 16) && (j < data.length); j++) {
				// %02X prints a negative byte as its unsigned value, so -1 shows as "FF".
				dump.append(String.format(" %02X", data[j]));
			}
			dump.append('\n');
		}
		memoryArea.setText(dump.toString());
	}
}
