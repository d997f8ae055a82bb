package com.st.controllers;

import com.st.api.IProgrammer;
import com.st.api.Programmer;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration of the connection: loads the external loaders chosen in the external loaders
 * window through Programmer and shows their names in the main window.
 */
public class ConfigController {
	private static final Logger LOGGER = LogManager.getLogger(ConfigController.class.getName());
	private Label externalLoaderLabel;

	public ConfigController(Label externalLoaderLabel) {
		this.externalLoaderLabel = externalLoaderLabel;
	}

	/**
	 * Loads the loader of a file and keeps its description in
	 * ExternalWindowController.external_loader_info_List, at the position of the path in
	 * selectedExtLoaders (at the end for a path not listed yet). null loads nothing.
	 */
	public void setExternalLoader(String loaderPath) {
		Programmer prog = Programmer.getInstance();
		if ((loaderPath == null) || (prog == null)) {
			return;
		}
		IProgrammer.externalLoader info = prog.setExternalLoader(loaderPath);
		if (info == null) {
			LOGGER.error("External loader not loaded: " + loaderPath);
			return;
		}
		List<IProgrammer.externalLoader> infos = ExternalWindowController.external_loader_info_List;
		int index = ExternalWindowController.selectedExtLoaders.indexOf(loaderPath);
		if ((index >= 0) && (index < infos.size())) {
			infos.set(index, info);
		} else {
			infos.add(info);
		}
	}

	public void setExternalLoaderName() {
		List<String> names = new ArrayList<String>();
		for (IProgrammer.externalLoader info : ExternalWindowController.external_loader_info_List) {
			names.add(Programmer.byteArrayToString(info.deviceName));
		}
		externalLoaderLabel.setText(names.isEmpty() ? "No external loader" : String.join(", ", names));
	}
}
