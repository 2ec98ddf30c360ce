package com.weldenia.govt.oib.popup;

/**
 * New folder popup. Only declared as a field type; nothing builds or shows it (folders are added
 * through the folder name dialog).
 */
public class AddNewFolderAction {
}
