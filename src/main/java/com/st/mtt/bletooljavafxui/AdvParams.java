package com.st.mtt.bletooljavafxui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Advertising parameters of the BLE mode; so far only its logger is used.
 */
public class AdvParams {

    static final Logger LOGGER = LogManager.getLogger(AdvParams.class.getName());
}
