package com.bixolon.mpos.services.runnable;

/**
 * MPosControllerPrinter declares a static field of this type and never assigns it; nothing
 * constructs or runs one, so it has no members.
 */
public class ReaderRunnable {
}
