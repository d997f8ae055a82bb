package com.st.controllers;

/**
 * The erasing and programming view; the external loaders window only keeps a reference to it.
 */
public class ProgrammingWindowController {
}
