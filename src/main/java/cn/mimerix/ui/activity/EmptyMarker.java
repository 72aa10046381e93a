/*
 * Declares an empty class with no members.
 */
package cn.mimerix.ui.activity;

class EmptyMarker {
}
