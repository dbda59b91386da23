/*
 * Contract for a source of named font sizes and the current font mode.
 */
package org.velreren.context.font;

import org.velreren.context.font.FontManager.FontMode;

public interface FontProvider {
  public float getFontSize(String key);

  public FontMode getMode();
}
