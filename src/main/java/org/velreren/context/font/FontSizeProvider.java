/*
 * The constructor fills a fixed table of style keys and settles the mode once, so getFontSize only
 * looks up the key and picks the size for the cached mode. Elder mode wins, then a user level
 * stored in the "font" file, then the system font scale bucketed against two thresholds read from
 * preferences. Unknown keys return 0.
 */
package org.velreren.context.font;

import java.util.HashMap;

import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;
import org.velreren.context.elder.ElderModeChecker;
import org.velreren.context.font.FontManager.FontMode;

/**
 * Font size table keyed by style name; the mode comes from elder mode, the user's
 * setting or the system font scale.
 */
public class FontSizeProvider implements FontProvider {

  private HashMap<String, FontSizeSpec> sizes = new HashMap<String, FontSizeSpec>();
  private FontMode mode = null;

  FontSizeProvider() {
    // Arguments are base, standard, large, extra large and an optional elder size; four-argument
    // entries reuse standard for elder, so "base_font_size_1-1" gives 12 standard, 14 large, 14
    // extra large, 12 elder.
    sizes.put("base_font_size_1", new FontSizeSpec(12, 12, 12, 12));
    sizes.put("base_font_size_1-1", new FontSizeSpec(12, 12, 14, 14));

    sizes.put("base_font_size_2", new FontSizeSpec(12, 13, 13, 13));
    sizes.put("base_font_size_2-1", new FontSizeSpec(13, 13, 15, 15));
    sizes.put("base_font_size_2-2", new FontSizeSpec(12, 13, 15, 17, 19));

    sizes.put("base_font_size_3", new FontSizeSpec(14, 15, 15, 15));
    sizes.put("base_font_size_3-1", new FontSizeSpec(15, 15, 17, 17));
    sizes.put("base_font_size_3-2", new FontSizeSpec(14, 15, 17, 19, 21));

    sizes.put("base_font_size_4", new FontSizeSpec(17, 17, 17, 17));
    sizes.put("base_font_size_4-1", new FontSizeSpec(17, 17, 19, 19));
    sizes.put("base_font_size_4-2", new FontSizeSpec(16, 17, 19, 21, 30));
    sizes.put("base_font_size_4-3", new FontSizeSpec(17, 17, 17, 17, 25));

    sizes.put("base_font_size_5", new FontSizeSpec(11, 11, 11, 11, 15));

    sizes.put("base_font_size_6", new FontSizeSpec(19, 19, 19, 19));
    sizes.put("base_font_size_6-1", new FontSizeSpec(19, 19, 21, 21));
    sizes.put("base_font_size_6-2", new FontSizeSpec(19, 19, 21, 23, 27));

    sizes.put("base_font_size_7-2", new FontSizeSpec(21, 21, 23, 25, 31));

    sizes.put("base_font_size_8", new FontSizeSpec(22, 22, 22, 22));

    initMode();
  }

  /**
   * Only 1 and 2 get their own modes; 0, -1 and any other index give STANDARD.
   */
  private FontMode modeForIndex(int index){
    switch (index) {
      case 2:
        return FontMode.EXTRALARGE;
      case 1:
        return FontMode.LARGE;
    }

    return FontMode.STANDARD;
  }

  /** Maps the system font scale to a level index 0, 1 or 2. */
  private int computeScaleIndex(){
    float scale = QyContext.getAppContext().getResources().getConfiguration().fontScale;
    float s = SpUtils.getFloat(QyContext.getAppContext(), "font_scale_m", 1.25f);

    // A zero or negative stored lower threshold is replaced by 1.25.
    if(s <= 0) {
      s = 1.25f;
    }

    float l = SpUtils.getFloat(QyContext.getAppContext(), "font_scale_l", 1.5f);
    return bucketScale(scale, s, l);
  }

  private float lookupSize(String key, FontMode mode) {
    FontSizeSpec info = this.sizes.get(key);
    if (info != null) {
      return sizeForMode(info, mode);
    }
    return 0f;
  }

  private float sizeForMode(FontSizeSpec info, FontMode mode) {
    if (info == null) {
      return 0f;
    }
    // A null mode means the cached one; currentMode runs initMode again only while the field is
    // still unset.
    FontMode m = mode != null ? mode : currentMode();
    switch (m) {
      case LARGE:
        return info.getLargeSize();
      case EXTRALARGE:
        return info.getExtraLargeSize();
      case ELDER:
        return info.getElderSize();
      default:
        return info.getStandardSize();
    }
  }

  private FontMode currentMode() {
    if (this.mode != null) {
      return this.mode;
    }
    initMode();
    return this.mode == null ? FontMode.STANDARD : this.mode;
  }
  
  private void initMode() {
    // Elder mode overrides both the stored level and the system scale.
    boolean isElderMode = ElderModeChecker.isElderMode();
    if (isElderMode) {
      mode = FontMode.ELDER;
    } else {
      int index =
          SpUtils.getIntInFile(
              QyContext.getAppContext(),
              "PHONE_SETTING_TYPE_BY_USER",
              -1,
              "font");

      // With no context the index stays -1, which modeForIndex turns into STANDARD.
      if (index == -1 && null != QyContext.getAppContext()){
        // no user setting, fall back to the system font scale
        index = computeScaleIndex();
      }
      mode = modeForIndex(index);

    }
  }
  
  @Override
  public float getFontSize(String key) {
    return lookupSize(key, null);
  }

  @Override
  public FontMode getMode() {
    return currentMode();
  }

  /**
   * With thresholds 1.25 and 1.5: scale 1.0 or exactly 1.25 gives 0, 1.3 gives 1, 1.5 or more
   * gives 2.
   */
  private int bucketScale(float v, float bl, float bi){// bl: lower bound, bi: upper bound
    if (v <= bl) {
      return 0;
    } else if (v < bi) {
      return 1;
    } else {
      return 2;
    }
  }

}
