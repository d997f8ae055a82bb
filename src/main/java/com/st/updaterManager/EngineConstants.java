package com.st.updaterManager;

/**
 * Constants of the update engine, implemented by {@link ServerAccessManage} beside
 * {@link GuiConstants}. The updater files use none of them by name, so it holds none.
 */
public interface EngineConstants {
}
