package org.velreren.context.font;

/**
 * Static access to font sizes and the current font mode.
 */
public class FontManager {
  public enum FontMode {
    STANDARD,
    LARGE,
    EXTRALARGE,
    ELDER
  };

  private static volatile FontProvider provider;

  public static float getFontSize(String key) {
    return getProvider().getFontSize(key);
  }

  /**
   * Returns the size that fits the current mode; elder mode uses the standard size.
   */
  public static float pickSize(float standardSize, float largeSize, float extraLargeSize) {
    // ELDER falls into default and gets standardSize here, unlike getFontSize, which has a
    // separate elder column.
    switch (getMode()) {
      case LARGE:
        return largeSize;
      case EXTRALARGE:
        return extraLargeSize;
      default:
        return standardSize;
    }
  }

  public static FontMode getMode() {
    return getProvider().getMode();
  }

  /**
   * Created lazily with double-checked locking. The volatile field keeps other threads from seeing
   * a half-built provider.
   */
  private static FontProvider getProvider() {
    if (provider == null) {
      synchronized (FontManager.class) {
        if (provider == null) {
          provider = new FontSizeProvider();
        }
      }
    }
    return provider;
  }
}
