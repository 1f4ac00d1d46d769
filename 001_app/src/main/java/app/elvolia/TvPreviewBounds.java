/*
 * Derives a preview rectangle from a logo's position inside a bounds area, giving its left edge,
 * its width and its height below the bounds top, or null when the inputs are inconsistent.
 */
package app.elvolia;

final class TvPreviewBounds {
    final int left;
    final int width;
    final int height;

    private TvPreviewBounds(int left, int width, int height) {
        this.left = left;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: boundsTop 100, logoLeft 20, logoWidth 300 and logoBottom 280 in 400x300 bounds give
     * left 20, width 300, height 180. The source size is only checked for being positive.
     */
    static TvPreviewBounds from(
            int sourceWidth,
            int sourceHeight,
            int boundsTop,
            int logoLeft,
            int logoWidth,
            int logoBottom,
            int boundsWidth,
            int boundsHeight) {
        if (sourceWidth <= 0 || sourceHeight <= 0 || boundsTop < 0 || logoLeft < 0
                || logoWidth <= 0 || logoBottom <= boundsTop
                || logoLeft + logoWidth > boundsWidth || logoBottom > boundsHeight) {
            return null;
        }
        return new TvPreviewBounds(logoLeft, logoWidth, logoBottom - boundsTop);
    }

    boolean matches(int otherLeft, int otherWidth, int otherHeight) {
        return left == otherLeft && width == otherWidth && height == otherHeight;
    }
}
