/**
 * 为 SpriteDataLoader 构造帧索引。
 */
public interface GridBuilder
{
    /**
     * Gives one frame of a group: for each variant, {image index, x, y, width, height}.
     */
    int[][] createGrid(int group, short x, short y, short width, short height);

    /**
     * What the loader stores for a group in place of its frames when no grids are built.
     */
    int[][][] createPlaceholder();
}
