package app.main.core.monitor.listeners;

import app.dialog.callbacks.DialogListener;

/**
 * A DialogListener that acts on the user's answer (e.g. RefuseActivityListener).
 */
public interface DialogActionListener extends DialogListener {
}
