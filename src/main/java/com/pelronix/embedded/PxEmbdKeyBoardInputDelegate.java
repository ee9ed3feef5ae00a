/*
 * Callbacks to activate keyboard input, given type, title and placeholder, or to deactivate it.
 */
package com.pelronix.embedded;

public interface PxEmbdKeyBoardInputDelegate {
    boolean OnActivateInput(int nType, String pszTitle, String  pszPlaceholder);
    boolean OnDeativateInput();
}
