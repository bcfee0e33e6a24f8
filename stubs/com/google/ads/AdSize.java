// Stand-in for the old ad SDK's AdSize, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

/** A banner's size in dp. */
public class AdSize {

  public static final AdSize BANNER = new AdSize(320, 50);

  final int width;
  final int height;

  private AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
