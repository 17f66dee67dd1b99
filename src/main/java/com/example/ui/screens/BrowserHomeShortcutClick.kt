/*
 * Click handler that passes its stored shortcut to onSelectShortcut each time it is invoked.
 */
package com.example.ui.screens

class BrowserHomeShortcutClick(
    private val onSelectShortcut: (BrowserShortcut) -> Unit,
    private val item: BrowserShortcut,
) : () -> Unit {
    override fun invoke() {
        onSelectShortcut(item)
    }
}
