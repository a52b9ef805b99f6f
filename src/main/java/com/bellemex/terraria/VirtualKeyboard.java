/*
 * Base keyboard whose Visible() always returns false and whose Show, Hide and key handlers do
 * nothing. Initialize stores parent for the subclasses that override these methods.
 */
package com.bellemex.terraria;

import android.view.KeyEvent;

public class VirtualKeyboard {

	//INTERNALS
	public static boolean keyHandled = false;

	//PARENT
	protected OctarineActivity parent;

	public void Initialize(OctarineActivity parent) {
		this.parent = parent;

	}

	public boolean Visible() {
		return false;
	}

	public void Show() {

	}

	public void Hide() {

	}

	public void OnKeyDown(int keyCode, KeyEvent event) {
		//NOT IMPLEMENTED
	}

	public void OnKeyUp(int keyCode, KeyEvent event) {
		//NOT IMPLEMENTED
	}
}
