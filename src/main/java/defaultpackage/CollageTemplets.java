package defaultpackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The collage templates for 1 to 15 photos, keyed by the number of photos: grids by rows and by
 * columns, one big cell with the others beside it, a single row or column, and for two photos a
 * slanted split.
 */
public class CollageTemplets {
    public static final int MAX_COUNT = 15;
    public static final HashMap<Integer, ArrayList<PolygonShape>> TEMPLETS = build(true);

    static HashMap<Integer, ArrayList<PolygonShape>> build(boolean slanted) {
        HashMap<Integer, ArrayList<PolygonShape>> templets = new HashMap<>();
        for (int count = 1; count <= MAX_COUNT; count++) {
            LinkedHashSet<String> layouts = new LinkedHashSet<>();
            int rows = Math.max(1, Math.round((float) Math.sqrt(count)));
            layouts.add(balanced(count, rows));
            if (count <= 4) {
                layouts.add(String.valueOf(count));
            }
            if (count >= 3) {
                layouts.add("1," + balanced(count - 1, Math.max(1, Math.round((float) Math.sqrt(count - 1) / 1.5f))));
                layouts.add(balanced(count - 1, Math.max(1, Math.round((float) Math.sqrt(count - 1) / 1.5f))) + ",1");
            }
            if (rows > 1) {
                layouts.add(balanced(count, rows - 1));
            }
            ArrayList<PolygonShape> shapes = new ArrayList<>();
            for (String layout : layouts) {
                shapes.add(grid(layout, false));
                if (count > 1) {
                    shapes.add(grid(layout, true));
                }
            }
            if (count == 2 && slanted) {
                PolygonShape shape = new PolygonShape(1);
                shape.addContour(new Contour(0f, 0f, 0.6f, 0f, 0.4f, 1f, 0f, 1f));
                shape.addContour(new Contour(0.6f, 0f, 1f, 0f, 1f, 1f, 0.4f, 1f));
                shapes.add(shape);
            }
            templets.put(count, shapes);
        }
        return templets;
    }

    /**
     * Cells per row for count cells in the given number of rows, the longer rows last, e.g. 5
     * in 2 rows gives "2,3".
     */
    private static String balanced(int count, int rows) {
        StringBuilder builder = new StringBuilder();
        for (int row = 0; row < rows; row++) {
            int cells = count / rows + (row >= rows - count % rows ? 1 : 0);
            builder.append(row == 0 ? "" : ",").append(cells);
        }
        return builder.toString();
    }

    /**
     * Rows of equal height, each split into equal cells; transposed, the rows become columns.
     */
    private static PolygonShape grid(String layout, boolean transposed) {
        String[] rows = layout.split(",");
        PolygonShape shape = new PolygonShape(0);
        for (int row = 0; row < rows.length; row++) {
            int cells = Integer.parseInt(rows[row]);
            float top = row / (float) rows.length;
            float bottom = (row + 1) / (float) rows.length;
            for (int cell = 0; cell < cells; cell++) {
                float left = cell / (float) cells;
                float right = (cell + 1) / (float) cells;
                shape.addContour(transposed ? new Contour(top, left, top, right, bottom, right, bottom, left)
                        : new Contour(left, top, right, top, right, bottom, left, bottom));
            }
        }
        return shape;
    }
}
