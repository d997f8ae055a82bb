/*
 * Drives the main window. On load it binds the external loader label, places the memory view in
 * its tab, reads memory once and hands this controller to a NetworkThread for a background check
 * of the update server; setConnectionStatus shows such a result. Menu handlers open child windows
 * owned by the main window, run the updater check on a daemon thread that reports through the
 * static progressBarDialogSignal, and read or write option bytes through OptionBytesAdapter. The
 * last Peripheral read is kept in optionBytes and rebuilt into the tree each time the view
 * changes.
 */
package com.st.controllers;

import com.st.edition.EditionWindow;
import com.st.ob.Bank;
import com.st.ob.Bit;
import com.st.ob.BitValue;
import com.st.ob.Category;
import com.st.ob.OptionBytesAdapter;
import com.st.ob.Peripheral;
import com.st.updaterManager.NetworkThread;
import com.st.updaterManager.UpdateManager;
import com.st.updaterManager.Utility;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window: menus opening the external loaders window, the fill memory dialog and the option
 * bytes, the memory view (EditionWindow), the option bytes view and a status bar.
 */
public class MainWindowController implements Initializable {
	private static final Logger LOGGER = LogManager.getLogger(MainWindowController.class.getName());
	/** Progress events of the updater downloads; null while nothing listens. */
	public static PropertyChangeSupport progressBarDialogSignal = null;
	@FXML
	public MenuItem updatesItem;
	@FXML
	private MenuBar menuBar;
	@FXML
	private TabPane tabs;
	@FXML
	private Tab memoryTab;
	@FXML
	private Tab optionBytesTab;
	@FXML
	private TreeView<String> optionBytesTree;
	@FXML
	private TextField optionBytesCommand;
	@FXML
	private Label optionBytesStatus;
	@FXML
	private Label externalLoaderNames;
	@FXML
	private Label connectionStatus;
	/**
	 * Shared with each external loaders window, so loaders chosen there update this window's
	 * label.
	 */
	private ConfigController configController;
	/**
	 * Stays null until a read returns option bytes.
	 */
	private Peripheral optionBytes = null;

	public void initialize(URL location, ResourceBundle resources) {
		configController = new ConfigController(externalLoaderNames);
		// With no loader description kept yet, this shows "No external loader".
		configController.setExternalLoaderName();
		memoryTab.setContent(EditionWindow.getInstance().getView());
		// Reads with the default address and size of the memory view; without a loaded engine
		// nothing happens.
		EditionWindow.getInstance().readMainMemory();
		// updater.ini, then the connection check of the update server in the background
		Utility.setIniParameters();
		new NetworkThread(this, null, "Connection check").start();
	}

	/**
	 * Shows whether the update server can be reached; once connected, tells of a newer programmer
	 * version on the server.
	 */
	public void setConnectionStatus(boolean connected) {
		connectionStatus.setText(connected ? "Update server connected" : "Update server not connected");
		if (connected) {
			// The check runs off the JavaFX thread so the window stays responsive; as a daemon it
			// does not keep the JVM alive.
			Thread newVersionCheck = new Thread(() -> {
				if (UpdateManager.checkPrgNewVersion()) {
					// The notification touches the UI, so it goes back to the JavaFX thread.
					Platform.runLater(() -> UpdateManager.displayNotification(
							"A new version is available on the update server."));
				}
			}, "New version check");
			newVersionCheck.setDaemon(true);
			newVersionCheck.start();
		}
	}

	/**
	 * Checks for a newer updater, downloads and unpacks it, with a progress dialog.
	 */
	@FXML
	private void checkForUpdates() {
		Label text = new Label("Check Server for updates on going ...");
		ProgressBar bar = new ProgressBar(0);
		bar.setPrefWidth(360);
		Label progressText = new Label();
		Label errorText = new Label();
		Button close = new Button("Close");
		// Enabled only once the worker thread has finished.
		close.setDisable(true);
		VBox box = new VBox(8, text, bar, progressText, errorText, close);
		box.setPadding(new Insets(10));
		close.setOnAction(event -> box.getScene().getWindow().hide());

		// the updater fires these from its own thread
		progressBarDialogSignal = new PropertyChangeSupport(this);
		// Each event is wrapped in runLater, so the controls change on the JavaFX thread whichever
		// thread fires it; a new dialog replaces the static support object, dropping the listener
		// of an earlier one.
		progressBarDialogSignal.addPropertyChangeListener(event -> Platform.runLater(() -> {
			switch (event.getPropertyName()) {
			case "Dialog_SetText":
				text.setText((String) event.getNewValue());
				break;
			case "Dialog_SetProgress":
				// The new value is a percentage: 45 gives a progress of 0.45.
				bar.setProgress((Integer) event.getNewValue() / 100.0);
				break;
			case "Dialog_SetInde":
				bar.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
				break;
			case "Dialog_SetProgressText":
				progressText.setText((String) event.getNewValue());
				break;
			case "Dialog_SetErrorText":
				errorText.setText((String) event.getNewValue());
				break;
			default:
				break;
			}
		}));
		showWindow("Check for updates", box);

		Thread update = new Thread(() -> {
			// The update check runs first, then the copy; a failing copy overrides whatever the
			// check found.
			int status = UpdateManager.checkForUpdate(this);
			boolean done;
			try {
				done = UpdateManager.copyUpdater(this);
			} catch (IOException e) {
				LOGGER.error("Updater update failed: " + e.getMessage());
				done = false;
			}
			// For example, a copy that succeeds after a status of UPDATES_AVAILABLE reports "The
			// updater was updated"; any other status reports it up to date.
			String result = !done ? "The updater could not be updated."
					: (status == UpdateManager.UPDATES_AVAILABLE) ? "The updater was updated."
					: "The updater is up to date.";
			Platform.runLater(() -> {
				text.setText(result);
				close.setDisable(false);
			});
		}, "Check for updates");
		// Daemon, so an unfinished download does not keep the JVM running after the windows close.
		update.setDaemon(true);
		update.start();
	}

	/**
	 * Opens the updater settings window (connection parameters).
	 */
	@FXML
	private void openSettings() throws IOException {
		showWindow("Updater Settings", FXMLLoader.load(getClass().getResource("/fxml/SettingsWindow.fxml")));
	}

	@FXML
	private void openExternalLoaders() throws IOException {
		// An FXMLLoader instance is used instead of the static load so its controller can be
		// reached afterwards.
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/ExternalLoaders.fxml"));
		Parent root = loader.load();
		((ExternalWindowController) loader.getController()).setConfigController(configController);
		showWindow("External loaders", root);
	}

	@FXML
	private void openFillMemory() throws IOException {
		showWindow("Fill memory", FXMLLoader.load(getClass().getResource("/fxml/FillMemory.fxml")));
	}

	@FXML
	private void readOptionBytes() {
		// A null result clears the tree and shows "No option bytes".
		optionBytes = OptionBytesAdapter.initOptionBytes();
		optionBytesStatus.setText((optionBytes == null) ? "No option bytes" : "Option bytes read");
		showOptionBytes();
		tabs.getSelectionModel().select(optionBytesTab);
	}

	/**
	 * Writes the "NAME=VALUE" pairs of the command field, then reads the option bytes again.
	 */
	@FXML
	private void writeOptionBytes() {
		// Only a result of 1 counts as written.
		int result = OptionBytesAdapter.writeOptionBytes(optionBytesCommand.getText());
		LOGGER.info("Option bytes write result " + result);
		optionBytesStatus.setText((result == 1) ? "Option bytes written" : "Option bytes write failed");
		// The option bytes are read again after any write: with nothing kept yet the new read is
		// kept; otherwise the kept Peripheral stays in optionBytes and updateOptionBytes gets the
		// new read alongside it; a failed re-read leaves the old data shown.
		Peripheral newOptionBytes = OptionBytesAdapter.initOptionBytes();
		if (optionBytes == null) {
			optionBytes = newOptionBytes;
		} else if (newOptionBytes != null) {
			OptionBytesAdapter.updateOptionBytes(newOptionBytes, optionBytes);
		}
		showOptionBytes();
	}

	private void showOptionBytes() {
		if (optionBytes == null) {
			// A null root empties the tree view.
			optionBytesTree.setRoot(null);
			return;
		}
		TreeItem<String> root = new TreeItem<String>(optionBytes.getName() + " - " + optionBytes.getDescription());
		for (int i = 0; i < optionBytes.getBanks().size(); i++) {
			Bank bank = optionBytes.getBanks().get(i);
			// Banks carry no name, so they are numbered by position from 1.
			TreeItem<String> bankItem = new TreeItem<String>("Bank " + (i + 1));
			for (Category category : bank.getCategories()) {
				TreeItem<String> categoryItem = new TreeItem<String>(category.getName());
				for (Bit bit : category.getBits()) {
					categoryItem.getChildren().add(new TreeItem<String>(bitText(bit)));
				}
				categoryItem.setExpanded(true);
				bankItem.getChildren().add(categoryItem);
			}
			bankItem.setExpanded(true);
			root.getChildren().add(bankItem);
		}
		root.setExpanded(true);
		optionBytesTree.setRoot(root);
	}

	/**
	 * "NAME = 0xVALUE [DISPLAY]", followed by the meaning of a listed value or the value of an
	 * equation.
	 */
	private static String bitText(Bit bit) {
		// For example, a bit value of 170 gives "NAME = 0xAA [COMBOBOX]", the display being the
		// enum constant's text.
		String text = bit.getName() + " = 0x" + Integer.toHexString(bit.getBitValue()).toUpperCase() + " ["
				+ bit.getDisplay() + "]";
		if (bit.getDisplay() == Bit.DisplayNode.COMBOBOX) {
			// Every listed value equal to the bit value adds its description; when none matches,
			// nothing is added.
			for (BitValue value : bit.getValues()) {
				if (value.getValue() == bit.getBitValue()) {
					text += " " + value.getDescription();
				}
			}
		} else if (bit.getDisplay() == Bit.DisplayNode.TEXTFIELDS) {
			// The value is bitValue times multiplier plus offset in int arithmetic: 2 with
			// multiplier 0x400 and offset 0x08000000 gives " 0x08000800", padded to eight hex
			// digits.
			text += String.format(" 0x%08X", bit.getBitValue() * bit.getEquation().getMultiplier()
					+ bit.getEquation().getOffset());
		}
		return text + "  (" + bit.getDescription() + ")";
	}

	private void showWindow(String title, Parent root) {
		Stage stage = new Stage();
		stage.setTitle(title);
		stage.setScene(new Scene(root));
		// initOwner must come before show, which otherwise throws IllegalStateException; the main
		// window is reached through the menu bar's scene.
		stage.initOwner(menuBar.getScene().getWindow());
		stage.show();
	}
}
