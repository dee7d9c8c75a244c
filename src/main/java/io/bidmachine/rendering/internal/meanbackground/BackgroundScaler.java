/*
 * Reduces a requested scale factor in proportion to a bitmap's shorter side against a fixed
 * reference size, keeping the result between 1 and the requested scale.
 */
package io.bidmachine.rendering.internal.meanbackground;

import kotlin.ranges.RangesKt;

public interface BackgroundScaler {
    int coerceScale(int bitmapWidth, int bitmapHeight, int idealScale);

    final class ProportionalScaler implements BackgroundScaler {

        private final int reference;

        public ProportionalScaler(int reference) {
            this.reference = reference;
        }

        @Override
        public int coerceScale(int bitmapWidth, int bitmapHeight, int idealScale) {
            int minSize = Math.min(bitmapWidth, bitmapHeight);
            // For example, a 400x200 bitmap with reference 800 and idealScale 8 gives 8 * (200 /
            // 800) = 2, which the clamp leaves at 2.
            int scale = (int) (idealScale * ((float) minSize / getReference()));
            return RangesKt.coerceIn(scale, 1, Math.max(1, idealScale));
        }

        public int getReference() {
            return reference;
        }
    }
}
