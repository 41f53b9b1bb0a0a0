/*
 * Declares an empty class; its instances carry no fields at all.
 */
package me.taldenex.simpleprints.bus.data;

public class PageEditorCaptionTabClickData {
}
