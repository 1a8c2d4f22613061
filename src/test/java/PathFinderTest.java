import static org.junit.Assert.*;

import org.junit.Test;

/** PathFinder: breadth-first routes on a window of the obstacle grid (0 open, -1 blocked). */
public class PathFinderTest {
    private static short[][] grid(String rows) {
        String[] r = rows.split(" ");
        short[][] map = new short[r.length][r[0].length()];
        for (int y = 0; y < r.length; y++) {
            for (int x = 0; x < r[y].length(); x++) {
                // '#' becomes blocked (-1); any other character becomes open (0).
                map[y][x] = (short) (r[y].charAt(x) == '#' ? -1 : 0);
            }
        }
        return map;
    }

    /** Follows the moves from (col, row); returns the end as {col, row}, failing on a blocked cell. */
    private static int[] walk(short[][] map, byte[] moves, int col, int row) {
        for (int i = 0; i < moves.length; i++) {
            // Moves are 0 left, 1 right, 2 up and 3 down. Every step must land on an open cell.
            col += moves[i] == 0 ? -1 : moves[i] == 1 ? 1 : 0;
            row += moves[i] == 2 ? -1 : moves[i] == 3 ? 1 : 0;
            assertEquals(0, map[row][col]);
        }
        return new int[] {col, row};
    }

    @Test
    public void findsAShortestRouteAroundWalls() {
        short[][] map = grid("..... .###. .#... .#.#. ...#.");
        // Arguments: map, window left and top, window width and height, start column and row, goal
        // column and row.
        byte[] moves = PathFinder.findPath(map, 0, 0, 5, 5, 0, 0, 2, 2);
        // Around the walls the shortest route is 4 right, 2 down and 2 left, which makes 8 moves.
        assertEquals(8, moves.length);
        assertArrayEquals(new int[] {2, 2}, walk(map, moves, 0, 0));
        assertArrayEquals(grid("..... .###. .#... .#.#. ...#."), map); // the map is left as it was
        moves = PathFinder.findPath(map, 2, 2, 3, 3, 2, 2, 4, 4); // a window at (2, 2)
        assertEquals(4, moves.length);
        assertArrayEquals(new int[] {4, 4}, walk(map, moves, 2, 2));
        assertEquals(0, PathFinder.findPath(map, 0, 0, 5, 5, 2, 2, 2, 2).length); // already there
        // 200 × 200 = 40000 cells, more than a short can count.
        short[][] open = new short[200][200]; // more than 32767 cells
        assertArrayEquals(new int[] {199, 199}, walk(open, PathFinder.findPath(open, 0, 0, 200, 200, 0, 0, 199, 199), 0, 0));
    }

    @Test
    public void nullWhenAnEndIsOutsideTheWindowOrWalledOff() {
        short[][] map = grid("..... .###. .#.#. .###. .....");
        // The 3x3 window at (2, 2) covers columns and rows 2 to 4, so goal (0, 0) lies outside it.
        assertNull(PathFinder.findPath(map, 2, 2, 3, 3, 4, 4, 0, 0));
        // Here the start lies outside the window.
        assertNull(PathFinder.findPath(map, 2, 2, 3, 3, 0, 0, 4, 4));
        // Cell (2, 2) is walled in on all four sides.
        assertNull(PathFinder.findPath(map, 0, 0, 5, 5, 0, 0, 2, 2));
        assertEquals(-1, PathFinder.cropMap(map, -1, 0, 2, 2)[0][0]); // off the map counts as blocked
        // The goal (2, 0) is open and two moves right.
        assertEquals(2, PathFinder.findPath(map, 0, 0, 5, 5, 0, 0, 2, 0).length);
        assertEquals(2, PathFinder.findPath(map, 0, 0, 5, 5, 0, 0, 1, 1).length); // a blocked goal is entered
    }
}
