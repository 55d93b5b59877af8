/*
 * Declares an empty public class with no fields or methods.
 */
package cn.belvotra.widget.dialog;

public class MultipleChoiceDialog {
}
