/*
 * Parses a binary animation resource into a SpriteData. In order, the stream holds a skipped
 * header short and string, sequence ranges, partTable rows, the pieces of each part, and image
 * groups whose frame rectangles go to the GridBuilder. After those come the arc, line, rectangle
 * and round-rectangle tables, then a last table of short pairs. DataInputStream reads every value
 * big-endian. The arrays are attached to the SpriteData only after the whole read succeeds; on a
 * failure the stream is closed and the exception propagates.
 */
import java.io.DataInputStream;

/**
 * 从指定索引文件加载动画数据。
 *
 */
public final class SpriteDataLoader
{
    /**
     * 从指定文件中加载所有的动画数据。
     * 
     * @param path 要加载数据的文件名。
     * @param buildGrids true 表示需要构造帧索引，false 表示不需要构造帧索引，改用占位对象。
     * @param gridBuilder 构造帧索引的对象。
     * @return 加载得到的动画数据。
     * @throws Exception 读取文件失败时抛出。
     */
    public static SpriteData loadSpriteData(String path, boolean buildGrids, GridBuilder gridBuilder)
            throws Exception
    {
        // Checked before the resource is opened, so a null builder never leaves a stream open.
        if(gridBuilder == null)
            throw new IllegalArgumentException("Image Loader cannot be null");
        SpriteData spriteData = new SpriteData(buildGrids);
        // Class.getResourceAsStream resolves a relative name against java.lang.String's package,
        // so the path needs a leading slash to reach the archive root.
        DataInputStream stream = new DataInputStream(new String().getClass().getResourceAsStream(path));
        
        short sequenceRanges[];
        short partTable[];
        short partRange[];
        short pieces[];
        int arcData[];
        int lineData[];
        int rectData[];
        int roundRectData[];
        short arcsoffset[];
        try
        {
            stream.readShort();
            stream.readUTF();
            // The sequence count is a signed byte, which allows at most 127 sequences.
            int num = stream.readByte();
            sequenceRanges = new short[num * 2];
            for(int i = 0; i < num; i++)
            {
            	sequenceRanges[2 * i] = stream.readShort();
                sequenceRanges[2 * i + 1] = stream.readShort();
            }

            num = stream.readShort();
            partTable = new short[num * 4];
            for(int i = 0; i < num; i++)
            {
            	partTable[4 * i] = stream.readShort();
                // Column 1, the frame speed that Sprite.advance reads, is stored as a byte; the
                // other columns are shorts.
                partTable[4 * i + 1] = stream.readByte();
                partTable[4 * i + 2] = stream.readShort();
                partTable[4 * i + 3] = stream.readShort();
            }

            num = stream.readShort();
            // This count is the total number of shorts in pieces, four per piece. It must cover
            // every part read below, or the writes run past the array.
            pieces = new short[num];
            
            short startOffset = 0;
            short endOffset = 0;
            
            num = stream.readShort();
            partRange = new short[num * 2];
            for(int i = 0; i < num; i++)
            {
                partRange[2 * i] = startOffset;
                int numPieces = stream.readShort();
                for(int j = 0; j < numPieces; j++)
                {
                    pieces[startOffset++] = stream.readShort();
                    pieces[startOffset++] = stream.readShort();
                    pieces[startOffset++] = stream.readShort();
                    pieces[startOffset++] = stream.readByte();
                }

                // The end is the index of the part's last short, not one past it: two pieces
                // starting at 8 give 8 and 15. A part with no pieces gets its start minus one.
                partRange[2 * i + 1] = (short)(startOffset - 1);
            }

            int numFrames = stream.readShort();
            int numGroups = stream.readByte();
            // Every frame rectangle is written here in order, so the per-group frame counts must
            // total no more than numFrames.
            short frameParams[] = new short[numFrames * 4];
            short imageOffset = 0;
            spriteData.groupStarts = new short[numGroups];
            for(int i = 0; i < numGroups; i++)
            {
            	// A running total of frame counts: groups of 3 and 5 frames start at 0 and 3,
            	// which Sprite.paintImage subtracts to find a frame's row.
            	spriteData.groupStarts[i] = imageOffset;
        		int[][][] frames = new int[num = stream.readShort()][][];
                for(int j = 0; j < num; j++)
                {
                    short cellX = frameParams[endOffset++] = stream.readShort();
                    short cellY = frameParams[endOffset++] = stream.readShort();
                    short cellWidth = frameParams[endOffset++] = stream.readShort();
                    short cellHeight = frameParams[endOffset++] = stream.readShort();
                    // The builder gets the group index and the frame's source rectangle. Its
                    // result becomes row j of the group table that Sprite.paintImage indexes by
                    // frame and variant.
                    if(buildGrids)
                        frames[j] = gridBuilder.createGrid(i, cellX, cellY, cellWidth, cellHeight);
                }
                
                imageOffset = (short)(imageOffset + num);
                // Sprite.paintImage casts each entry to int[][][], so drawing image pieces needs
                // grids built here unless the placeholder has that type.
                if(buildGrids)
                    spriteData.frameMaps.addElement(frames);
                else
                    spriteData.frameMaps.addElement(gridBuilder.createPlaceholder());
            }
            
            short numShapes = stream.readShort();
            arcData = new int[numShapes * 5];
            for(int i = 0; i < numShapes; i++)
            {
            	arcData[5 * i] = stream.readShort();
                arcData[5 * i + 1] = stream.readShort();
                arcData[5 * i + 2] = stream.readShort();
                arcData[5 * i + 3] = stream.readShort();
                // Geometry values are shorts widened to int, while colors are read as full ints.
                arcData[5 * i + 4] = stream.readInt();
            }

            numShapes = stream.readShort();
            lineData = new int[numShapes * 3];
            for(int i = 0; i < numShapes; i++)
            {
            	lineData[3 * i] = stream.readShort();
                lineData[3 * i + 1] = stream.readShort();
                // Line rows are end x, end y and color, matching Sprite.paintLine.
                lineData[3 * i + 2] = stream.readInt();
            }

            numShapes = stream.readShort();
            rectData = new int[numShapes * 3];
            for(int i = 0; i < numShapes; i++)
            {
            	rectData[3 * i] = stream.readShort();
                rectData[3 * i + 1] = stream.readShort();
                rectData[3 * i + 2] = stream.readInt();
            }

            numShapes = stream.readShort();
            roundRectData = new int[numShapes * 5];
            for(int i = 0; i < numShapes; i++)
            {
            	roundRectData[5 * i] = stream.readShort();
                roundRectData[5 * i + 1] = stream.readShort();
                roundRectData[5 * i + 2] = stream.readShort();
                roundRectData[5 * i + 3] = stream.readShort();
                roundRectData[5 * i + 4] = stream.readInt();
            }

            numShapes = stream.readShort();
            arcsoffset = new short[numShapes * 2];
            for(int i = 0; i < numShapes; i++)
            {
            	arcsoffset[2 * i] = stream.readShort();
                arcsoffset[2 * i + 1] = stream.readShort();
            }
        }
        finally
        {
            stream.close();
        }
        // groupStarts and frameMaps were filled during parsing; the remaining tables are attached
        // here, after every read has succeeded.
        spriteData.sequenceRanges = sequenceRanges;
        spriteData.partTable = partTable;
        spriteData.partRanges = partRange;
        spriteData.pieces = pieces;
        spriteData.arcData = arcData;
        spriteData.lineData = lineData;
        spriteData.rectData = rectData;
        spriteData.roundRectData = roundRectData;
        
        return spriteData;
    }
}
