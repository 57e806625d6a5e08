/*
 * Builds collage layouts from compact string specs. create turns each spec for a photo count into
 * a Row of polygons scaled to the area: gridRow cuts bands into straight or slanted cells and can
 * add a centered mask square, while scrapRow spreads overlapping rects. The static presets table
 * is built from the same specs, so a row index doubles as a preset index. Rows answer neighbour
 * queries through slotIds, which depends on clockwise vertex order and on the inside test.
 */
package com.JalnoLia.PhotoCollage.Editor.collage.layout;

import com.JalnoLia.PhotoCollage.Editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout variants for a number of photos, one Row (page) each. A piece's shape is a convex
 * polygon {x0, y0, x1, y1, ...} in the w x h area, its vertices turning clockwise on screen. Grid
 * rows tile the area without gaps; a mask row lays its last piece, masked, over the tiles.
 * Scrapbook has one row of overlapping rects.
 */
public class LayoutTemplate {
    /**
     * The 14 mask drawables, indexed by the number after '@' in a spec.
     */
    private static final int[] MASKS = {R.drawable.ahihi_mask_butterfly, R.drawable.ahihi_mask_cloud, R.drawable.ahihi_mask_clover, R.drawable.ahihi_mask_leaf, R.drawable.ahihi_mask_left_foot, R.drawable.ahihi_mask_diamond, R.drawable.ahihi_mask_santa, R.drawable.ahihi_mask_snowman, R.drawable.ahihi_mask_paw, R.drawable.ahihi_mask_egg, R.drawable.ahihi_mask_twitter, R.drawable.ahihi_mask_circle, R.drawable.ahihi_mask_hexagon, R.drawable.ahihi_mask_heart};
    /**
     * Icons for non-mask variants, indexed by page position. The longest spec list has seven
     * variants, matching the length of this array.
     */
    private static final int[] ICONS = {R.mipmap.style_filter1, R.mipmap.style_filter2, R.mipmap.style_filter3, R.mipmap.style_filter4, R.mipmap.style_filter5, R.mipmap.style_filter6, R.mipmap.style_filter7};
    /**
     * Grid variants per photo count, in page order. Each digit is a band of that many cells, top
     * to bottom; '|' turns the bands into columns, '/' slants the dividers inside a band, and
     * "@m" lays one more photo over the tiles in the shape of mask m.
     */
    private static final String[][] SPECS = {
            {"1", "@11", "@13"},
            {"2", "11", "2/", "|2/", "1@13"},
            {"3", "111", "12", "21", "|12", "|21", "2@11"},
            {"22", "13", "31", "|13", "|31", "22/", "3@12"},
            {"23", "32", "|23", "|32", "122", "22@0"},
            {"33", "222", "24", "42", "|24", "23@9"},
            {"232", "34", "43", "|34", "|43", "33@5"},
            {"44", "233", "332", "2222", "|233", "34@2"},
            {"333", "234", "432", "|234", "44@13"}};
    /**
     * The icon of each variant, indexed by photo count - 1 and then page: its mask drawable for a
     * mask variant, otherwise a numbered style icon.
     */
    public static int[][] presets = new int[SPECS.length][];

    static {
        for (int n = 0; n < SPECS.length; n++) {
            presets[n] = new int[SPECS[n].length];
            for (int v = 0; v < SPECS[n].length; v++) {
                // A mask variant takes its mask drawable, parsed from the digits after '@'. Any
                // other variant takes the style icon of its page, so "22" at page 0 gets the first
                // icon.
                int at = SPECS[n][v].indexOf('@');
                presets[n][v] = at < 0 ? ICONS[v] : MASKS[Integer.parseInt(SPECS[n][v].substring(at + 1))];
            }
        }
    }

    public List<Row> rows = new ArrayList<>();

    /**
     * Returns the variants for count photos in a w x h area, or null for a count outside 1..9 or
     * an empty area. Every row has count pieces, and the same count gives the same rows at any
     * size, so pieces can be reshaped row by row.
     */
    public static LayoutTemplate create(int count, int w, int h, boolean scrapBook) {
        if (count < 1 || count > SPECS.length || w <= 0 || h <= 0) {
            return null;
        }
        LayoutTemplate template = new LayoutTemplate();
        // Scrapbook ignores the specs and yields a single row whatever the count.
        if (scrapBook) {
            template.rows.add(scrapRow(count, w, h));
        } else {
            for (String spec : SPECS[count - 1]) {
                template.rows.add(gridRow(spec, w, h));
            }
        }
        return template;
    }

    private static Row gridRow(String spec, float w, float h) {
        Row row = new Row();
        int at = spec.indexOf('@');
        String tiles = at < 0 ? spec : spec.substring(0, at);
        // A leading '|' swaps the roles of x and y below, turning bands into columns laid out left
        // to right.
        boolean columns = tiles.startsWith("|");
        // Slanted bands shift each inner divider by 0.15 / cells at the band's top and bottom. For
        // example, "2/" moves its divider from 0.5 to 0.575 at the top and to 0.425 at the bottom,
        // while outer edges stay on the border.
        float slant = tiles.endsWith("/") ? 0.15f : 0f;
        String bands = tiles.replace("|", "").replace("/", "");
        for (int b = 0; b < bands.length(); b++) {
            int cells = bands.charAt(b) - '0';
            float top = (float) b / bands.length(), bottom = (b + 1f) / bands.length(), s = slant / cells;
            for (int k = 0; k < cells; k++) {
                // A divider leans by s: shifted right at the band's top, left at its bottom.
                float lt = k == 0 ? 0 : (float) k / cells + s, lb = k == 0 ? 0 : (float) k / cells - s;
                float rt = k == cells - 1 ? 1 : (k + 1f) / cells + s, rb = k == cells - 1 ? 1 : (k + 1f) / cells - s;
                // Without '|' each pair is (x, y). With '|' the pair is swapped, so the same cell
                // lies across a column, and its vertex order then turns the other way.
                float[] p = columns ? new float[]{top, lt, top, rt, bottom, rb, bottom, lb} : new float[]{lt, top, rt, top, rb, bottom, lb, bottom};
                for (int i = 0; i < p.length; i += 2) {
                    p[i] *= w;
                    p[i + 1] *= h;
                }
                // Column cells come out counter-clockwise and are reversed here, which keeps the
                // clockwise order that slotIds relies on.
                row.pieces.add(clockwise(p));
            }
        }
        if (at >= 0) {
            // The mask piece is a centered square, half the short side over tiles, the whole
            // short side alone.
            float side = (bands.isEmpty() ? 1f : 0.5f) * Math.min(w, h);
            // The mask piece goes last, so front equals the tile count (2 for "2@11"), and the row
            // still holds count pieces.
            row.front = row.pieces.size();
            row.pieces.add(rect((w - side) / 2, (h - side) / 2, side, side));
            row.slots.add(new SlotInfo(row.front, MASKS[Integer.parseInt(spec.substring(at + 1))]));
        }
        return row;
    }

    /**
     * Places count rects on a near-square grid, each a quarter larger than its cell so that
     * neighbours overlap, kept inside the area. One photo gets a rect of 80% of the area.
     */
    private static Row scrapRow(int count, float w, float h) {
        Row row = new Row();
        // cols is the ceiling of the square root and bands is the number of rows needed: 5 photos
        // give 3 columns and 2 bands.
        int cols = (int) Math.ceil(Math.sqrt(count)), bands = (count + cols - 1) / cols;
        float cw = w / cols, ch = h / bands, grow = count == 1 ? 0.8f : 1.25f;
        float pw = Math.min(w, cw * grow), ph = Math.min(h, ch * grow);
        for (int i = 0; i < count; i++) {
            int band = i / cols, inBand = Math.min(cols, count - band * cols);
            // A short last band is centered: with 5 photos, its 2 rects shift right by half a cell
            // and sit at cw and 2 * cw.
            float cx = (i % cols + 0.5f) * cw + (cols - inBand) * cw / 2, cy = (band + 0.5f) * ch;
            // Clamping keeps every rect inside the area: one photo in 1000 x 800 gets an 800 x 640
            // rect at (100, 80).
            row.pieces.add(rect(Math.max(0, Math.min(w - pw, cx - pw / 2)), Math.max(0, Math.min(h - ph, cy - ph / 2)), pw, ph));
        }
        return row;
    }

    private static float[] rect(float left, float top, float w, float h) {
        return new float[]{left, top, left + w, top, left + w, top + h, left, top + h};
    }

    /**
     * Returns p with its vertices turning clockwise on screen (a positive shoelace sum).
     */
    private static float[] clockwise(float[] p) {
        float sum = 0;
        for (int i = 0; i < p.length; i += 2) {
            // Adds x_i * y_(i+1) - x_(i+1) * y_i, wrapping to the first vertex. With y pointing
            // down, the unit square (0,0), (1,0), (1,1), (0,1) sums to 2.
            sum += p[i] * p[(i + 3) % p.length] - p[(i + 2) % p.length] * p[i + 1];
        }
        // A zero sum, from a degenerate polygon, is returned as given.
        if (sum >= 0) {
            return p;
        }
        float[] r = new float[p.length];
        for (int i = 0; i < p.length; i += 2) {
            r[i] = p[p.length - 2 - i];
            r[i + 1] = p[p.length - 1 - i];
        }
        return r;
    }

    /**
     * Even-odd ray test: it counts the edges crossed by a horizontal ray going right from (x, y),
     * and an odd count means inside. Points exactly on an edge may fall either way.
     */
    static boolean inside(float[] p, float x, float y) {
        boolean in = false;
        for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
            // The first check keeps only edges that span y, which also skips horizontal edges and
            // so avoids dividing by zero.
            if ((p[i + 1] > y) != (p[j + 1] > y) && x < (p[j] - p[i]) * (y - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i]) {
                in = !in;
            }
        }
        return in;
    }

    /**
     * One layout variant: the shape of each photo's piece and its masked slots.
     */
    public static class Row {
        public List<float[]> pieces = new ArrayList<>();
        /**
         * Only mask variants add a slot. Grid rows without '@' and scrapbook rows leave this list
         * empty.
         */
        public List<SlotInfo> slots = new ArrayList<>();
        private int front = -1;

        /**
         * For each edge of piece i (vertex k to k + 1), the index of the piece across it, or -1
         * on the area's border. The front piece does not count as a neighbour.
         */
        public int[] slotIds(int i) {
            float[] p = pieces.get(i);
            int[] ids = new int[p.length / 2];
            for (int k = 0; k < p.length; k += 2) {
                float dx = p[(k + 2) % p.length] - p[k], dy = p[(k + 3) % p.length] - p[k + 1];
                float len = (float) Math.hypot(dx, dy);
                // A point one pixel outside the edge's middle.
                float x = p[k] + dx / 2 + dy / len, y = p[k + 1] + dy / 2 - dx / len;
                // Starts at -1 for the border. A zero-length edge yields a NaN point that no
                // inside test accepts, so that edge stays -1.
                ids[k / 2] = -1;
                for (int j = 0; j < pieces.size(); j++) {
                    // Pieces are checked in order and a later match overwrites an earlier one, so
                    // among overlapping scrapbook rects the highest index wins.
                    if (j != i && j != front && inside(pieces.get(j), x, y)) {
                        ids[k / 2] = j;
                    }
                }
            }
            return ids;
        }

        /**
         * The index of the piece laid over the others (the mask slot), or -1 for none.
         */
        public int getOrder() {
            return front;
        }
    }
}
