package lib.filter.gpu.core;

import android.content.Context;
import android.graphics.ColorMatrix;

import lib.filter.gpu.core.filters.ImageFilter;

/**
 * Stands in for the filter factory of the maker's filter library. One preset per style_filter
 * icon (18), each a colour matrix built from saturation, contrast, brightness and channel steps.
 */
public class FilterFactory {

    /**
     * Returns the filter of preset index (0 to 17), or null for any other index.
     */
    public static ImageFilter createFilter(Context context, int index) {
        ColorMatrix m = new ColorMatrix();
        switch (index) {
            case 0: // mono
                m.setSaturation(0.0f);
                break;
            case 1: // sepia
                m.setSaturation(0.0f);
                m.postConcat(scale(1.07f, 0.74f, 0.43f, 0.0f));
                break;
            case 2: // invert
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 3: // warm
                m.set(scale(1.15f, 1.0f, 0.8f, 0.0f));
                break;
            case 4: // cool
                m.set(scale(0.85f, 1.0f, 1.2f, 0.0f));
                break;
            case 5: // vivid
                m.setSaturation(1.8f);
                break;
            case 6: // faded
                m.setSaturation(0.5f);
                m.postConcat(contrast(0.8f));
                break;
            case 7: // contrast
                m.set(contrast(1.5f));
                break;
            case 8: // bright
                m.set(scale(1.0f, 1.0f, 1.0f, 40.0f));
                break;
            case 9: // dark
                m.set(scale(0.7f, 0.7f, 0.7f, 0.0f));
                break;
            case 10: // noir: mono with strong contrast
                m.setSaturation(0.0f);
                m.postConcat(contrast(1.8f));
                break;
            case 11: // rose
                m.set(scale(1.2f, 0.9f, 1.0f, 10.0f));
                break;
            case 12: // lime
                m.set(scale(0.9f, 1.2f, 0.8f, 0.0f));
                break;
            case 13: // ocean
                m.set(scale(0.7f, 0.95f, 1.25f, 0.0f));
                break;
            case 14: // vintage
                m.setSaturation(0.6f);
                m.postConcat(scale(1.1f, 0.95f, 0.7f, 20.0f));
                break;
            case 15: // swap red and blue
                m.set(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 16: // golden
                m.setSaturation(1.3f);
                m.postConcat(scale(1.2f, 1.05f, 0.75f, 10.0f));
                break;
            case 17: // frost
                m.setSaturation(0.3f);
                m.postConcat(scale(0.95f, 1.05f, 1.2f, 25.0f));
                break;
            default:
                return null;
        }
        return new ImageFilter(m);
    }

    /**
     * Multiplies each colour channel and adds offset to all three.
     */
    private static ColorMatrix scale(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0});
    }

    /**
     * Stretches the channels around mid grey by factor c.
     */
    private static ColorMatrix contrast(float c) {
        float t = 128.0f * (1.0f - c);
        return new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }
}
