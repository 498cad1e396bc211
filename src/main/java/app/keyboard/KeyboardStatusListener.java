package app.keyboard;

import app.ui.keyboard.SizeNotifierDelegate;

/**
 * Told by KeyboardStatusNotifier when the keyboard opens, closes or changes height; the same call
 * as SizeNotifierDelegate.
 */
public interface KeyboardStatusListener extends SizeNotifierDelegate {
}
