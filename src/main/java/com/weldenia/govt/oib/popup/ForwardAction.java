package com.weldenia.govt.oib.popup;

/**
 * Forward popup. Only declared as a field type; nothing builds or shows it (forwarding goes
 * through the forward dialog).
 */
public class ForwardAction {
}
