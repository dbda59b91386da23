/*
 * Values are fixed at construction and exposed per mode; base is stored but has no getter.
 */
package org.velreren.context.font;

/**
 * Font sizes of one style for each font mode.
 */
public class FontSizeSpec {
  private float large;
  private float standard;
  private float extraLarge;
  private float elder;
  private float base;

  FontSizeSpec(float base, float standard, float large, float extra_large) {
    this(base, standard, large, extra_large, standard);
  }

  /**
   * Parameters run base, standard, large, extra large, elder, unlike the field declaration order,
   * so callers must pass them in this order.
   */
  FontSizeSpec(float base, float standard, float large, float extra_large, float elder) {
    this.extraLarge = extra_large;
    this.large = large;
    this.standard = standard;
    this.base = base;
    this.elder = elder;
  }

  public float getElderSize() {
    return elder;
  }

  public float getExtraLargeSize() {
    return extraLarge;
  }

  public float getLargeSize() {
    return large;
  }

  public float getStandardSize() {
    return standard;
  }
}
