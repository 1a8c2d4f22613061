/**
 * Finds a shortest four-way route between two grid cells by breadth-first search and returns it as
 * move codes (0 left, 1 right, 2 up, 3 down). It returns null when no route exists, when the queue
 * fills, or when an endpoint lies outside the window. findPath labels a copy of a window of the
 * map made by cropMap and records each queued cell's parent. It then walks the parents back from
 * the destination, turning each step into a code with directionOf. printMap, markPath and
 * printPath only print, and findPath calls them only when the static debug flag is set.
 */
public final class PathFinder {
    /**
     * dirX offsets the row and dirY offsets the column, giving the order row-1, row+1, col-1,
     * col+1.
     */
    private static int[] dirX = {-1, 1, 0, 0};
    private static int[] dirY = {0, 0, -1, 1};
    private static boolean debug = false;

    private PathFinder() {
    }

    /**
     * The endpoints are made relative to the window at (rowOrigin, colOrigin) before the range
     * checks.
     */
    public static final byte[] findPath(short[][] map, int colOrigin, int rowOrigin, int cropCols, int cropRows, int srcCol, int srcRow, int dstCol, int dstRow) {
        int rowBase = rowOrigin;
        int colBase = colOrigin;
        int relSrcRow = srcRow - rowBase;
        int relSrcCol = srcCol - colBase;
        int relDstRow = dstRow - rowBase;
        int relDstCol = dstCol - colBase;
        if (debug) {
            System.out.println("<----source map---->");
            System.out.println(new StringBuffer().append("W:").append(map[0].length).append("&").append("H:").append(map.length).toString());
            printMap(map, relSrcRow, relSrcCol, relDstRow, relDstCol);
        }
        short[][] cropped = cropMap(map, rowBase, colBase, cropCols, cropRows);
        if (relSrcRow < cropped.length && relSrcCol < cropped[0].length && relSrcRow >= 0 && relSrcCol >= 0) {
            if (relDstRow < cropped.length && relDstCol < cropped[0].length && relDstRow >= 0 && relDstCol >= 0) {
                if (debug) {
                    System.out.println("<----init map---->");
                    printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                }
                // Each entry holds a row, a column and the queue index of its parent entry, with
                // one slot per window cell.
                int[][] queue = new int[cropped.length * cropped[0].length][3];
                int queueHead = 0;
                int queueTail = 0;
                int win = 0;
                // The source gets label 1 and each step adds 1, so a label counts the cells on the
                // route including both ends. The destination is set to 0 so it can be entered even
                // if the map blocks it.
                cropped[relDstRow][relDstCol] = 0;
                cropped[relSrcRow][relSrcCol] = 1;
                if (debug) {
                    System.out.println("<----add boot---->");
                    printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                }
                queue[queueHead][0] = (short)relSrcRow;
                queue[queueHead][1] = (short)relSrcCol;
                queue[queueHead][2] = -1;
                queueHead++;
                while (queueTail < queue.length) {
                    if (queueTail == queueHead) {
                        if (debug) {
                            System.out.println("no way to win!");
                            printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                        }
                        return null;
                    }
                    int cx = queue[queueTail][0];
                    int cy = queue[queueTail][1];
                    for (int dir = 0; dir < 4; dir++) {
                        // A neighbour is entered when it holds 0 or a label larger than the new
                        // one. Negative cells, including the -1 padding, pass neither test and act
                        // as walls. A cell whose label improves is queued again, which is how the
                        // queue can fill.
                        if (cx + dirX[dir] >= 0 && cx + dirX[dir] < cropped.length && cy + dirY[dir] >= 0 && cy + dirY[dir] < cropped[0].length && (cropped[cx + dirX[dir]][cy + dirY[dir]] > cropped[cx][cy] + 1 || cropped[cx + dirX[dir]][cy + dirY[dir]] == 0)) {
                            cropped[cx + dirX[dir]][cy + dirY[dir]] = (short)(cropped[cx][cy] + 1);
                            if (queueHead >= queue.length) {
                                if (debug) {
                                    System.out.println(new StringBuffer().append("search_list is too small!&&&&").append(queueHead).append(">=").append(queue.length).toString());
                                    printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                                }
                                return null;
                            }
                            queue[queueHead][0] = (short)(cx + dirX[dir]);
                            queue[queueHead][1] = (short)(cy + dirY[dir]);
                            queue[queueHead][2] = queueTail;
                            queueHead++;
                        }
                    }
                    if (debug) {
                        System.out.println(new StringBuffer().append("<----step").append(queueTail).append("/").append(queue.length).append("---->").toString());
                        printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                    }
                    // The destination is recognised only when it is dequeued, after its own
                    // neighbours were expanded; win keeps its queue index for the walk back.
                    if (cx == relDstRow && cy == relDstCol) {
                        if (debug) {
                            System.out.println("find a way to the win!");
                            printMap(cropped, relSrcRow, relSrcCol, relDstRow, relDstCol);
                        }
                        win = queueTail;
                        break;
                    }
                    queueTail++;
                }
                // For example, source (0,0) and destination (0,2) on an open row give the
                // destination label 3, so path holds 3 cells and moves holds 2 steps, both 1.
                short[][] path = new short[cropped[relDstRow][relDstCol]][2];
                byte[] moves = new byte[cropped[relDstRow][relDstCol] - 1];
                path[0][0] = (short)relDstRow;
                path[0][1] = (short)relDstCol;
                // path fills destination-first while moves fills from its end, so the steps come
                // out in forward order. The source's parent of -1 stops the walk.
                int parent = queue[win][2];
                int pathIdx = 1;
                while (parent >= 0) {
                    path[pathIdx][0] = (short)queue[parent][0];
                    path[pathIdx][1] = (short)queue[parent][1];
                    moves[moves.length - pathIdx] = directionOf(path[pathIdx][0], path[pathIdx][1], path[pathIdx - 1][0], path[pathIdx - 1][1]);
                    parent = queue[parent][2];
                    pathIdx++;
                }
                if (debug) {
                    System.out.println("<----print this road---->");
                    markPath(cropped, path, relSrcRow, relSrcCol, relDstRow, relDstCol);
                    printPath(moves, true);
                }
                return moves;
            }
            if (debug) {
                System.out.println("dest point is not in the map!");
            }
            return null;
        }
        if (debug) {
            System.out.println("src point is not in the map!");
        }
        return null;
    }

    /**
     * Gives the code of one step: 1 when the column grows, 0 when it shrinks, 3 when the row grows
     * and 2 when it shrinks. Diagonal, distant or identical cells are printed and give -1.
     */
    public static final byte directionOf(short srcRow, short srcCol, short dstRow, short dstCol) {
        int rowDiff = srcRow - dstRow;
        int colDiff = srcCol - dstCol;
        if (rowDiff == 0) {
            if (colDiff < 0) {
                return 1;
            }
            if (colDiff > 0) {
                return 0;
            }
        } else if (colDiff == 0) {
            if (rowDiff < 0) {
                return 3;
            }
            if (rowDiff > 0) {
                return 2;
            }
        }
        System.out.println(new StringBuffer().append("road is error! si=").append(srcRow).append("#sj=").append(srcCol).append("#di=").append(dstRow).append("#dj=").append(dstCol).toString());
        return -1;
    }

    /**
     * Cells beyond the map become -1, so a window starting at row -1 gets a first row of all -1.
     * map[0].length bounds the columns of every row.
     */
    public static final short[][] cropMap(short[][] map, int rowOrigin, int colOrigin, int cols, int rows) {
        short[][] cropped = new short[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int srcRow = rowOrigin + row;
                int srcCol = colOrigin + col;
                if (srcRow >= 0 && srcRow < map.length && srcCol >= 0 && srcCol < map[0].length) {
                    cropped[row][col] = map[srcRow][srcCol];
                } else {
                    cropped[row][col] = -1;
                }
            }
        }
        return cropped;
    }

    /**
     * Symbolic mode prints a word for each code 0 to 3 and nothing for any other code; otherwise
     * it prints the raw numbers.
     */
    public static final void printPath(byte[] moves, boolean symbolic) {
        for (int idx = 0; idx < moves.length; idx++) {
            if (symbolic) {
                switch (moves[idx]) {
                    case 0:
                        System.out.print("LEFT->");
                        break;
                    case 1:
                        System.out.print("RIGHT->");
                        break;
                    case 2:
                        System.out.print("UP->");
                        break;
                    case 3:
                        System.out.print("DOWN->");
                        break;
                }
            } else {
                System.out.print(new StringBuffer().append(moves[idx]).append("->").toString());
            }
        }
        System.out.println();
    }

    /**
     * Prints +S and +D for the ends, AA for -1 and ** for -100, and puts a space on each side of
     * values below 10.
     */
    public static final void printMap(short[][] map, int srcRow, int srcCol, int dstRow, int dstCol) {
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                if (row == srcRow && col == srcCol) {
                    System.out.print("+S ");
                } else if (row == dstRow && col == dstCol) {
                    System.out.print("+D ");
                } else if (map[row][col] == -1) {
                    System.out.print("AA ");
                } else if (map[row][col] == -100) {
                    System.out.print("** ");
                } else if (map[row][col] < 10) {
                    System.out.print(new StringBuffer().append(" ").append(map[row][col]).append(" ").toString());
                } else {
                    System.out.print(new StringBuffer().append(map[row][col]).append(" ").toString());
                }
            }
            System.out.println();
        }
    }

    /**
     * Overwrites the route cells in map with -100, which printMap shows as **.
     */
    public static final void markPath(short[][] map, short[][] path, int srcRow, int srcCol, int dstRow, int dstCol) {
        for (int idx = 0; idx < path.length; idx++) {
            map[path[idx][0]][path[idx][1]] = -100;
        }
        printMap(map, srcRow, srcCol, dstRow, dstCol);
    }
}
