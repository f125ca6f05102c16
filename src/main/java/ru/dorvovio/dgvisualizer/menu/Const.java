/*
 * Broadcast actions the menu screen listens for to close or scroll its open item.
 */
package ru.dorvovio.dgvisualizer.menu;

public class Const {
	public static final String ACTION_MENU_CLOSE = "ru.dorvovio.dgvisualizer.menu_close";
	public static final String ACTION_MENU_SCROLL = "ru.dorvovio.dgvisualizer.menu_scroll";
}
