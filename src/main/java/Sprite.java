/*
 * Plays frame animations described by a SpriteData and draws the current frame with MIDP Graphics.
 * setSequence picks a range of partTable rows, setOffset selects a row and caches its part, and
 * advance counts ticks against that row's speed to step through the range. paint walks the part's
 * pieces, four shorts each (image or shape index, x, y, type), and paintPart sends each one to
 * image, arc, line, rectangle or round-rectangle drawing. Subclasses supply the origin added to
 * every piece and the flip mode the shape methods apply.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画基类。
 *
 */
public abstract class Sprite
{

    private SpriteData m_SpriteData;
    private Image m_SpriteImages[];
    /**
     * Index of the current start/end pair in sequenceRanges.
     */
    private int m_SequenceIndex;
    /**
     * Position within the sequence, 0 to m_SequenceLength - 1, added to the sequence's first
     * partTable row.
     */
    private int m_SequenceOffset;
    private int m_SequenceLength;
    /**
     * Offset that playback returns to after the last frame; a negative value holds the last frame
     * instead.
     */
    private int m_AnimationLoopEndFrame;
    /**
     * Calls to advance since the current frame was entered, compared with that frame's speed.
     */
    private int m_Tick;
    /**
     * Part shown by the current frame, taken from column 0 of its partTable row; it selects the
     * piece range that paint draws.
     */
    private int m_PartIndex;
    
    public Sprite(SpriteData spriteData, Image images[])
    {
    	m_SpriteData = spriteData;
    	m_SpriteImages = images;
    }

    public final void setSequence(int index)
    {
    	m_SequenceIndex = index;
        // sequenceRanges holds inclusive first and last rows in pairs, so rows 4 to 7 give a
        // length of 4.
        int offset = index << 1;
        m_SequenceLength = m_SpriteData.sequenceRanges[offset + 1] - m_SpriteData.sequenceRanges[offset] + 1;
        // Starting at offset 0 also resets the tick counter and caches the first row's part.
        setOffset(0);
    }

    public final int getSequence()
    {
        return m_SequenceIndex;
    }

    public final int getSequenceLength()
    {
        return m_SequenceLength;
    }

    public final int getOffset()
    {
        return m_SequenceOffset;
    }
    
    public final void setOffset(int offset)
    {
    	m_SequenceOffset = offset;
        m_Tick = 0;
        // partTable rows are four shorts wide, so row r begins at r << 2. Example: sequence start
        // 4 and offset 2 give row 6, element 24, whose value is the part index.
        int start = m_SpriteData.sequenceRanges[m_SequenceIndex << 1] + offset;
        m_PartIndex = m_SpriteData.partTable[start << 2];
    }

    public final void advance()
    {
        int start = m_SpriteData.sequenceRanges[m_SequenceIndex << 1] + m_SequenceOffset;
        // Column 1 of the row is the frame's speed.
        int animSpeed = m_SpriteData.partTable[(start << 2) + 1];
        // setOffset leaves the tick at 0, and a step bumps it to 1. With speed 2 everywhere, the
        // first frame moves on at the third call and later frames at every second call.
        if(m_Tick < animSpeed)
        {
            m_Tick++;
            return;
        }
        if(m_SequenceOffset >= m_SequenceLength - 1)
        {
            if(m_AnimationLoopEndFrame < 0)
                return;
            // Set one below the loop frame so that the setOffset below lands exactly on it.
            m_SequenceOffset = m_AnimationLoopEndFrame - 1;
        }
        setOffset(m_SequenceOffset + 1);
        m_Tick++;
    }

    /**
     * 绘制动画的当前帧到指定窗口。
     *
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        // partRanges holds each part's first piece index and the index of the last short of its
        // last piece, so the loop runs while start is below it. A part with no pieces ends one
        // below its start and draws nothing.
        int start = m_SpriteData.partRanges[m_PartIndex << 1];
        short end = m_SpriteData.partRanges[(m_PartIndex << 1) + 1];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        
        int x = 0;
        int y = 0;
        int imageIndex = 0;
        byte type = 0;
        while(start < end)
        {
        	imageIndex = m_SpriteData.pieces[start++];
        	x = m_SpriteData.pieces[start++];
            y = m_SpriteData.pieces[start++];
            type = (byte)m_SpriteData.pieces[start++];
            
            paintPart(g, x, y, imageIndex, type);
            // Restores the clip read at entry after each piece, so every piece starts from the
            // caller's clip.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    protected final void paintPart(Graphics g, int x, int y, int index, byte type)
    {
    	// An even type draws an image, with bits 3-7 picking the frame group and bits 1-2 the
    	// variant; type 26 gives group 3, variant 1. Odd types draw shapes, and 3, 9 and 13 are
    	// the filled forms. Arcs read arcData, rectangles rectData and round rectangles roundRectData.
    	// Unlisted odd values draw nothing.
    	if((type & 1) == 0)
        {
            int group = (type & 0xf8) >> 3;
            int variant = type & 7;
            variant >>= 1;
            paintImage(x, y, (byte)group, index, (byte)variant);
            return;
        }
        if(type == 1 || type == 3)
        {
            // Arc rows are five ints: width, height, start angle, arc angle and color.
            int offset = index * 5;
            paintArc(g, x, y, m_SpriteData.arcData[offset], m_SpriteData.arcData[offset + 1], m_SpriteData.arcData[offset + 2], m_SpriteData.arcData[offset + 3], m_SpriteData.arcData[offset + 4], type == 3);
        } else
        if(type == 5)
        {
            // Line rows hold the end point and the color; the piece's x and y are the start point.
            int offset = index * 3;
            paintLine(g, x, y, m_SpriteData.lineData[offset], m_SpriteData.lineData[offset + 1], m_SpriteData.lineData[offset + 2]);
        } else
        {
            if(type == 7 || type == 9)
            {
                // Rectangle rows hold width, height and color.
                int offset = index * 3;
                paintRect(g, x, y, m_SpriteData.rectData[offset], m_SpriteData.rectData[offset + 1], m_SpriteData.rectData[offset + 2], type == 9);
                return;
            }
            if(type == 11 || type == 13)
            {
                // Round-rectangle rows hold width, height, the two corner arc sizes and color.
                int offset = index * 5;
                paintRoundRect(g, x, y, m_SpriteData.roundRectData[offset], m_SpriteData.roundRectData[offset + 1], m_SpriteData.roundRectData[offset + 2], m_SpriteData.roundRectData[offset + 3], m_SpriteData.roundRectData[offset + 4], type == 13);
            }
        }
    }
    
    /**
     * 根据 SpriteData 中记录的每帧图片参数绘制指定图片。
     * 
     * @param x 图片要画的 X 坐标
     * @param y 图片要画的 Y 坐标
     * @param group 帧组索引
     * @param index 图片索引
     * @param variant 帧参数组中的变体索引
     */
    protected final void paintImage(int x, int y, byte group, int index, byte variant)
    {
    	// groupStarts holds each group's first image index, so with groupStarts[1] = 10, image 12
    	// reads row 2 of group 1. Unlike the shape methods, this does not consult getFlipMode.
    	int params[] = ((int[][][])m_SpriteData.frameMaps.elementAt(group))[index - m_SpriteData.groupStarts[group]][variant];
        int drawX = x + getOriginX();
        int drawY = y + getOriginY();
        // 分别读取 SpriteImage 索引, sx, sy, width, height
        GameCanvas.drawImageClipped(m_SpriteImages[params[0]], params[1], params[2], params[3], params[4], drawX, drawY);
    }

    protected final void paintArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle, int color, boolean fill)
    {
    	byte flipmode = getFlipMode();
        if(flipmode == 1)
        {
            // Mirrors the bounding box about the origin: x 5 with width 10 spans 5..15 and becomes
            // -15..-5.
            x = -x - w;
        } else
        if(flipmode == 2)
            y = -y - h;
        int drawX = x + getOriginX();
        int drawY = y + getOriginY();
        g.setColor(color);
        if(fill)
        {
            g.fillArc(drawX, drawY, w, h, startAngle, arcAngle);
            return;
        } else
        {
            g.drawArc(drawX, drawY, w, h, startAngle, arcAngle);
            return;
        }
    }

    protected final void paintLine(Graphics g, int x0, int y0, int x1, int y1, int color)
    {
    	int drawX0, drawY0, drawX1, drawY1;
        byte flipmode = getFlipMode();
        if(flipmode == 1)
        {
            // A line has no box to offset, so mirroring only negates both end points.
            x0 = -x0;
            x1 = -x1;
        } else if(flipmode == 2)
        {
            y0 = -y0;
            y1 = -y1;
        }
        drawX0 = x0 + getOriginX();
        drawX1 = x1 + getOriginX();
        drawY0 = y0 + getOriginY();
        drawY1 = y1 + getOriginY();
        g.setColor(color);
        g.drawLine(drawX0, drawY0, drawX1, drawY1);
    }

    protected final void paintRect(Graphics g, int x, int y, int w, int h, int color, boolean fill)
    {
    	g.setColor(color);
        byte flipmode = getFlipMode();
        if(flipmode == 1)
        {
            // Same box mirroring as in paintArc, so the rectangle keeps its width on the other
            // side of the origin.
            x = -x - w;
        } else if(flipmode == 2)
        {
            y = -y - h;
        }
        int drawX = x + getOriginX();
        int drawY =  y + getOriginY();
        if(fill)
        {
            g.fillRect(drawX, drawY, w, h);
            return;
        } else
        {
            g.drawRect(drawX, drawY, w, h);
            return;
        }
    }

    protected final void paintRoundRect(Graphics g, int x, int y, int w, int h, int arch, int angle, int color, boolean fill)
    {
    	byte flipmode = getFlipMode();
        if(flipmode == 1)
        {
            x = -x - w;
        } else if(flipmode == 2)
        {
            y = -y - h;
        }
        int drawX = x + getOriginX();
        int drawY = y + getOriginY();
        g.setColor(color);
        if(fill)
        {
            g.fillRoundRect(drawX, drawY, w, h, arch, angle);
            return;
        } else
        {
            g.drawRoundRect(drawX, drawY, w, h, arch, angle);
            return;
        }
    }
    
    /**
     * 获取动画左上角 X 坐标。
     * 
     * @return 动画左上角 X 坐标。
     */
    protected abstract int getOriginX();
    
    /**
     * 获取动画左上角 Y 坐标。
     * 
     * @return 动画左上角 Y 坐标。
     */
    protected abstract int getOriginY();

    /**
     * 获取动画翻转模式。
     * 
     * 0 - 不翻转
     * 1 - 水平翻转
     * 2 - 垂直翻转
     * 
     * @return 动画翻转模式。
     */
    protected abstract byte getFlipMode();
}
