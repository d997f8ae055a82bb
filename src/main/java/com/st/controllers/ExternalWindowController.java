/*
 * A static initializer asks the programmer singleton for the external loaders found under the
 * working directory and keeps the native result as an array. initialize turns each array entry
 * into a table row in array order, re-ticks the rows whose file paths are in the static
 * selectedExtLoaders list, and then swaps the table's items for a filtered and sorted view driven
 * by the filter field. Ticking a row's checkbox in SelectionCell records its path in
 * selectedExtLoaders and its start address in startAddressList, and passes the path to the config
 * controller. Unticking a row, or removing all, unregisters loaders through the programmer and
 * prunes those lists. The lists are static, so the selection survives a new instance of this
 * controller.
 */
package com.st.controllers;

import com.st.Analytics.AnalyticsManager;
import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.st.models.ExternalLoaderElement;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class ExternalWindowController implements Initializable {
	@FXML
	private Button deselectAll;
	@FXML
	private TextField filter;
	@FXML
	private TableView<ExternalLoaderElement> loadersTable;
	@FXML
	private TableColumn<ExternalLoaderElement, Boolean> loadersSelectCol;
	/**
	 * File paths of the ticked loaders, with no duplicates. initialize uses them to re-tick rows.
	 */
	public static List<String> selectedExtLoaders = new ArrayList<String>();
	/**
	 * Start addresses of the ticked loaders as decimal strings, with no duplicates; for example
	 * 0x08000000 is stored as "134217728".
	 */
	public static List<String> startAddressList = new ArrayList<String>();
	private static Programmer programmer = Programmer.getInstance();
	private ProgrammingWindowController controller = null;
	private ConfigController configController = null;
	private ObservableList<ExternalLoaderElement> loaders_List = FXCollections.observableArrayList();
	/**
	 * Native structure filled by the static initializer; its externalLoaderNbr sets how many rows
	 * fillExternalLoaderTable builds.
	 */
	private static IProgrammer.externalStorageInfo external_storage_struct;
	private static IProgrammer.externalLoader[] external_loaders;
	/**
	 * removeCurrentLoader matches entries here to selectedExtLoaders by position, and
	 * SelectionCell reads its size to enforce the limit of 10 loaders.
	 */
	public static List<IProgrammer.externalLoader> external_loader_info_List = new ArrayList<IProgrammer.externalLoader>();
	public static String externalLoaderPath = null;
	/**
	 * Last text typed into the filter, written by the filter predicate and restored by initialize.
	 */
	public static String filterSearch = null;
	static {
		// Runs once, when the class loads. A return of 1 is treated as an error: the loader count
		// becomes 0, so the table stays empty and external_loaders remains null.
		PointerByReference pref = new PointerByReference();
		int ret = programmer.getExternalLoaders(System.getProperty("user.dir"), pref);
		if (ret == 1) {
			System.out.println("Error occurred while parsing external Loader list");
			external_storage_struct = new IProgrammer.externalStorageInfo();
			external_storage_struct.externalLoaderNbr = 0;
		} else {
			Pointer ptr = pref.getValue();
			external_storage_struct = new IProgrammer.externalStorageInfo(ptr);
			external_storage_struct.read();
			// The order of this array fixes each row's index, which later lookups reuse.
			external_loaders = (IProgrammer.externalLoader[]) external_storage_struct.externalLoader
					.toArray(external_storage_struct.externalLoaderNbr);
			System.out.println(Integer.toString(external_loaders.length) + " external Loader list\n");
		}
	}

	public void initialize(URL location, ResourceBundle resources) {

		loadersTable.setEditable(true);
		// With no selection model, rows cannot be selected, and only the checkbox column changes
		// their state.
		loadersTable.setSelectionModel(null);
		// Must run before the selection is restored, because findSelectedLoader searches
		// loaders_List.
		fillExternalLoaderTable();

		// Rebuilt from selectedExtLoaders, so addresses of loaders that are no longer present are
		// dropped.
		startAddressList.clear();
		for (int iIdx = 0; iIdx < selectedExtLoaders.size(); iIdx++) {
			if (selectedExtLoaders.get(iIdx) != null) {
				ExternalLoaderElement element = findSelectedLoader(selectedExtLoaders.get(iIdx));
				if (element != null) {
					element.setSelect(true);
					// A row's position in loaders_List equals its index in external_loaders,
					// because rows are added in array order.
					int iStartAddress = external_loaders[loaders_List.indexOf(element)].deviceStartAddress;
					if (!startAddressList.contains(Integer.toString(iStartAddress))) {
						startAddressList.add(Integer.toString(iStartAddress));
					}
					// When the info list holds fewer entries than there are selected paths, the
					// loader is removed and then set again.
					if (external_loader_info_List.size() < selectedExtLoaders.size()) {
						programmer.removeExternalLoader(selectedExtLoaders.get(iIdx));
						setExternalLoader(selectedExtLoaders.get(iIdx));
					}
				}
			}
		}
		deselectAll.setDisable(selectedExtLoaders.isEmpty());
		deselectAll.setTooltip(new Tooltip("Remove all selected external loaders"));
		// initFilter replaces the table's items, so it must follow fillExternalLoaderTable.
		// Setting the text afterwards fires the listener and reapplies the saved filter.
		initFilter();
		filter.setText(filterSearch);
	}

	private void fillExternalLoaderTable() {
		System.out.println(Integer.toString(external_storage_struct.externalLoaderNbr) + " external Loader\n");
		for (int i = 0; i < external_storage_struct.externalLoaderNbr; i++) {
			String loaderName = Programmer.byteArrayToString(external_loaders[i].deviceName);
			// The board name is the second '_'-separated token of the device name, so "A_B_C"
			// gives "B". A name with no underscore gives "".
			String[] boardNameList = loaderName.split("_");
			String boardName;
			if (boardNameList.length > 1) {
				boardName = boardNameList[1];
			} else {
				boardName = "";
			}
			// The start address is zero-padded to 8 hex digits, so 134217728 becomes "0x08000000".
			String loaderStartAddress = "0x"
					.concat(String.format("%08X", external_loaders[i].deviceStartAddress));
			String loaderSize = null;
			// A size is shown in K or M only when it is an exact multiple. The M check runs second
			// and overrides the K result, so 2097152 gives "2M", not "2048K". A size of 1536 is
			// not a multiple of 1024, so loaderSize stays null.
			if ((external_loaders[i].deviceSize >= 1024) && (external_loaders[i].deviceSize % 1024 == 0)) {
				loaderSize = Integer.toString(external_loaders[i].deviceSize / 1024).concat("K");
			}
			if ((external_loaders[i].deviceSize >= 1048576) && (external_loaders[i].deviceSize % 1048576 == 0)) {
				loaderSize = Integer.toString(external_loaders[i].deviceSize / 1048576).concat("M");
			}
			String loaderType = null;
			// Codes outside 0 to 10 leave loaderType null.
			switch (external_loaders[i].deviceType) {
			case 0:
				loaderType = "UNKOWN";
				break;
			case 1:
				loaderType = "MCU_FLASH";
				break;
			case 2:
				loaderType = "NAND_FLASH";
				break;
			case 3:
				loaderType = "NOR_FLASH";
				break;
			case 4:
				loaderType = "SRAM";
				break;
			case 5:
				loaderType = "PSRAM";
				break;
			case 6:
				loaderType = "PC_CARD";
				break;
			case 7:
				loaderType = "SPI_FLASH";
				break;
			case 8:
				loaderType = "I2C_FLASH";
				break;
			case 9:
				loaderType = "SDRAM";
				break;
			case 10:
				loaderType = "I2C_EEPROM";
				break;
			default:
				break;
			}
			// The page size is in hex without padding, so 256 becomes "0x100".
			String loaderPageSize = "0x".concat(String.format("%X", external_loaders[i].pageSize));
			String loaderFilePath = Programmer.byteArrayToString(external_loaders[i].filePath);

			// Each row starts unticked and stores its array index i.
			ExternalLoaderElement externalLoader_elem = new ExternalLoaderElement(i, false, loaderName, boardName,
					loaderStartAddress, loaderType, loaderSize, loaderPageSize, loaderFilePath);
			loaders_List.add(externalLoader_elem);
		}
		loadersTable.setItems(loaders_List);
		loadersSelectCol.setCellFactory(param -> new SelectionCell());
	}

	public static void setSelectedExtLoader(String sSelectedExtLoader) {
		externalLoaderPath = sSelectedExtLoader;
	}

	/**
	 * Passes the path, or null when a loader is being removed, to the config controller. Analytics
	 * are sent only for a non-null path when loaders exist. The method returns true in every case.
	 */
	private boolean setExternalLoader(String loader) {
		if (configController != null) {
			configController.setExternalLoader(loader);
		}
		deselectAll.setDisable(selectedExtLoaders.isEmpty());

		if ((loader != null) && (external_loaders.length > 0)) {
			AnalyticsManager.sendGuiRequest("CubePRG_PF_ExternalLoaders", "true", false);
			AnalyticsManager.sendGuiRequest("CubePRG_GI_UsedExternalFlashLoader", loader, false);

			// The flash type is reported only when it is non-empty.
			String sExternalFlashType = programmer.getExternalFlashType();
			if (!sExternalFlashType.isEmpty()) {
				AnalyticsManager.sendGuiRequest("CubePRG_GI_ExternalFlashType", sExternalFlashType, false);
			}
		}
		return true;
	}

	private void setExtLoaderName() {
		if (configController != null) {
			configController.setExternalLoaderName();
		}
	}

	/**
	 * The listener builds a new predicate on each text change. A row matches when its device or
	 * board name contains the text, ignoring case; null or empty text shows all rows.
	 */
	private void initFilter() {
		System.out.println("initFilter");
		FilteredList<ExternalLoaderElement> filteredData = new FilteredList<>(loaders_List,
				externalLoaderElement -> true);
		filter.textProperty().addListener((observable, oldValue, newValue) -> {
			filteredData.setPredicate(externalLoaderElement -> {
				// The text is saved each time the predicate runs, so the filter survives reopening
				// the window.
				filterSearch = newValue;
				if (newValue == null || newValue.isEmpty()) {
					return true;
				}
				String lowerCaseFilter = newValue.toLowerCase();
				if (externalLoaderElement.getDeviceName().toLowerCase().contains(lowerCaseFilter)) {
					return true;
				} else if (externalLoaderElement.getBoardName().toLowerCase().contains(lowerCaseFilter)) {
					return true;
				}
				return false;
			});
		});
		SortedList<ExternalLoaderElement> sortedData = new SortedList<>(filteredData);
		// Binding to the table's comparator lets column-header sorting act on the sorted view.
		sortedData.comparatorProperty().bind(loadersTable.comparatorProperty());
		loadersTable.setItems(sortedData);
		System.out.println("initFilter done");
	}

	/**
	 * Linear search by file path that returns the first match, or null when no row matches.
	 */
	private ExternalLoaderElement findSelectedLoader(String name) {
		for (ExternalLoaderElement element : loaders_List) {
			if (element.getFilePath().equals(name)) {
				return element;
			}
		}
		return null;
	}

	public void setProgrammingController(ProgrammingWindowController controller) {
		this.controller = controller;
	}

	public void setConfigController(ConfigController configController) {
		this.configController = configController;
	}

	/**
	 * Unregisters each loader in the info list and unticks its row, then clears every shared list
	 * and the stored path. It finally updates the config name and disables the deselect button.
	 */
	public void cleanupAllExtLoaders() {
		for (int iIdx = 0; iIdx < external_loader_info_List.size(); iIdx++) {
			// The loader's file path is the key, as for select and unselect. It is passed to
			// removeExternalLoader and compared with row file paths; empty paths are skipped.
			String sSelectedExtLoader = Programmer.byteArrayToString(external_loader_info_List.get(iIdx).filePath);
			if (!sSelectedExtLoader.isEmpty()) {
				programmer.removeExternalLoader(sSelectedExtLoader);
				ExternalLoaderElement element = findSelectedLoader(sSelectedExtLoader);
				if (element != null) {
					element.setSelect(false);
				}
			}
		}
		// The info list is cleared only after the loop, because the loop reads from it.
		external_loader_info_List.clear();
		startAddressList.clear();
		selectedExtLoaders.clear();
		setSelectedExtLoader(null);
		setExtLoaderName();
		// Redraws the cells so their checkboxes show the cleared select flags.
		loadersTable.refresh();
		deselectAll.setDisable(true);
	}

	@FXML
	private void removeAllExtLoaders() {
		cleanupAllExtLoaders();
	}

	private class SelectionCell extends TableCell<ExternalLoaderElement, Boolean> {
		private CheckBox checkBox;

		public SelectionCell() {
			checkBox = new CheckBox();

			checkBox.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					// At 10 or more loaders a new tick is reverted and an error is shown, but a
					// click on an already ticked row still removes that loader.
					if ((external_loader_info_List.size()) >= 10) {
						// At this point the row's flag still holds its state from before the
						// click, so true means the user is unticking it.
						if (getTableView().getItems().get(getIndex()).getSelect()) {
							removeCurrentLoader();
						} else {
							getTableView().getItems().get(getIndex()).setSelect(false);
							getTableView().refresh();
							Alert message = new Alert(Alert.AlertType.ERROR, String.format(
									"Only 10 external memory loaders can be selected at the same time!"),
									new ButtonType[0]);
							message.setHeaderText(null);
							message.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
							message.showAndWait();
						}
						return;
					} else {
						// The checkbox state is copied to the row before branching, so the
						// getSelect below sees the new state.
						getTableView().getItems().get(getIndex()).setSelect(checkBox.isSelected());
						getTableView().refresh();
						if (getTableView().getItems().get(getIndex()).getSelect()) {
							String sLoaderPath = getTableView().getItems().get(getIndex()).getFilePath();
							if (setExternalLoader(sLoaderPath)) {
								getTableView().getItems().get(getIndex()).setSelect(checkBox.isSelected());
								getTableView().refresh();
								// A path is added only once, even if its row is ticked again.
								if (!selectedExtLoaders.contains(sLoaderPath)) {
									selectedExtLoaders.add(sLoaderPath);
									System.out.println(sLoaderPath);
								}
								ExternalLoaderElement element = findSelectedLoader(sLoaderPath);
								// Checks that the row is in loaders_List and that its index fits
								// in external_loaders before the array is read.
								if ((element != null) && (loaders_List.indexOf(element) != -1)
										&& (loaders_List.indexOf(element) < external_loaders.length)) {
									int iStartAddress = external_loaders[loaders_List.indexOf(element)].deviceStartAddress;
									if (!startAddressList.contains(Integer.toString(iStartAddress))) {
										startAddressList.add(Integer.toString(iStartAddress));
									}
								}
							} else {
								getTableView().getItems().get(getIndex()).setSelect(false);
								getTableView().refresh();
							}

						} else {
							removeCurrentLoader();
						}
					}
					setExtLoaderName();
					deselectAll.setDisable(selectedExtLoaders.isEmpty());
				}
			});
		}

		@Override
		protected void updateItem(Boolean item, boolean empty) {
			super.updateItem(item, empty);
			// Empty or null-valued cells show no checkbox.
			if ((item == null) || isEmpty()) {
				setGraphic(null);
			} else {
				checkBox.selectedProperty().setValue(item);
				setGraphic(checkBox);
			}
		}

		/**
		 * The info entry is removed at the same position as the path in selectedExtLoaders, so it
		 * must go before the path itself is removed.
		 */
		private void removeCurrentLoader() {
			String sSelectedLoader = getTableView().getItems().get(getIndex()).getFilePath();
			if (sSelectedLoader != null) {
				programmer.removeExternalLoader(sSelectedLoader);
				getTableView().getItems().get(getIndex()).setSelect(false);
				if ((selectedExtLoaders.indexOf(sSelectedLoader) != -1)
						&& (selectedExtLoaders.indexOf(sSelectedLoader) < external_loader_info_List.size())) {
					external_loader_info_List.remove(selectedExtLoaders.indexOf(sSelectedLoader));
				}
				selectedExtLoaders.remove(sSelectedLoader);
				ExternalLoaderElement element = findSelectedLoader(sSelectedLoader);
				if ((element != null) && (loaders_List.indexOf(element) != -1)
						&& (loaders_List.indexOf(element) < external_loaders.length)) {
					int iStartAddress = external_loaders[loaders_List.indexOf(element)].deviceStartAddress;
					startAddressList.remove(Integer.toString(iStartAddress));
				}
				// Passing null tells the config controller that nothing is set, and no analytics
				// are sent.
				setExternalLoader(null);
				setExtLoaderName();
				deselectAll.setDisable(selectedExtLoaders.size() == 0);
			}
		}
	}
}
