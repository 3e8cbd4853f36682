/*
 * Plain data holder for one tab entry: its kind, identifiers, label, drawable resource, size and
 * edge positions.
 */
package com.sollavio.apple.ui.widget;

public class TabItem {
  public int width = 0;
  public int height = 0;

  public enum Type {
    BUTTON,
    CHECKBOX,
    RADIOBUTTON
  }


  public int id;

  public int tag;

  public String text;
  public int drawable;

  public Type type;

  public int left = 0;

  public int top = 0;

  public int right = 0;

  public int bottom = 0;
}
