/*
 * Extracts one tagged section from a 16-bit little-endian text resource, lays it out into lines
 * and pages for a font and box size, and draws it. load must run first. loadText fills m_Text,
 * then layout splits the text by character width (or at spaces when m_Mode is non-zero). It
 * honours the escapes \n and \p, and records each line's character range and each page's first
 * line. drawPage draws one page, or for alignments 4 and 5 all text shifted by m_ScrollOffset,
 * which the scroll methods keep in range.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本页面排版器。
 */
public final class TextPager
{
    /**
     * Number of characters in m_Text, the length of the loaded section.
     */
    private int m_TextLen;
    
	public TextPager(int startLineSpacing)
    {
		this(startLineSpacing, 0);
	}
	
    private TextPager(int startLineSpacing, int mode)
    {
        // Stored 3 higher than the argument; layout starts each page at m_LineSpacing - 3, so a
        // page's first line adds only the argument's worth plus one spacing.
        this.m_LineSpacing = startLineSpacing + 3;
        this.m_Mode = mode;
    }
    
    public final boolean isScrollAtEnd()
    {
        // m_TotalHeight is m_LineSpacing * lines + 10, so 20 lines of 15 pixels (310) on a
        // 100-pixel page reach the end at offset 200, that is 310 - 100 - 10.
        if(this.m_TotalHeight <= this.m_PageHeight)
            return true;
        if(this.m_ScrollOffset >= (this.m_TotalHeight - this.m_PageHeight) - 10)
            return true;
        return false;
    }

    private void clampScrollOffset()
    {
        // Pins the offset at that last position, or at 0 when the whole text fits on the page.
        if(this.m_TotalHeight <= this.m_PageHeight)
            this.m_ScrollOffset = 0;
        else
            this.m_ScrollOffset = (this.m_TotalHeight - this.m_PageHeight) - 10;
    }

    public final void scrollDown(int delta)
    {
        this.m_ScrollOffset += delta;
        // Any offset at or past the last position is pulled back to it.
        if(isScrollAtEnd())
            clampScrollOffset();
    }

    public final void scrollUp(int delta)
    {
        this.m_ScrollOffset -= delta;
        if(this.m_ScrollOffset <= 0)
            this.m_ScrollOffset = 0;
    }

    /**
     * pageIndex is 1-based and m_PageStarts holds 1-based line numbers. A page runs to the line
     * before the next page start, and the last page runs to m_LineCount. Each branch draws at
     * least one line.
     */
    public final void drawPage(Graphics g, int pageIndex, int drawX, int drawY)
    {
        int ox = drawX;
        int oy = drawY;
        char chars[] = this.m_Text;
        int startLine = m_PageStarts[pageIndex - 1];
        int endLine = pageIndex < m_PageCount ? m_PageStarts[pageIndex] - 1 : m_LineCount;
        
        Font font = g.getFont();
        
        switch(m_Alignment)
        {
            case 3:
                do
                {
                    int s = m_LineStart[startLine - 1];
                    int e = m_LineEnd[startLine - 1];
                    int len = e - s;
                    if(len != 0)
                    {
                        // Centers the line in m_LineWidth: a width of 120 and 80 pixels of text
                        // give an indent of 20.
                        int offset = (m_LineWidth - font.charsWidth(chars, s, len)) / 2;
                        g.drawChars(chars, s, len, drawX + offset, drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    drawY += m_LineSpacing;
                } while(startLine++ < endLine);
                return;

            case 4:
            case 5:
            {
            	// Alignments 4 and 5 ignore pageIndex and run through every line from the first,
            	// shifted up by m_ScrollOffset.
            	int startLine2 = m_PageStarts[0];
                int endLine2 = m_LineCount;
                int clipTop = oy;
                int y = oy - m_ScrollOffset;
                int clipBottom = clipTop + m_PageHeight;
                // The clip is set to the page box and is still in force when the method returns.
                g.setClip(ox, oy, m_LineWidth, m_PageHeight);
                
                do
                {
                    int s = m_LineStart[startLine2 - 1];
                    int e = m_LineEnd[startLine2 - 1];
                    int len = e - s;
                    // A line is drawn if any of it can fall inside the box: with clipTop 40 and
                    // spacing 15, y values from 26 up to clipBottom - 1 pass.
                    if(len != 0 && y > clipTop - m_LineSpacing && y < clipBottom)
                    {
                    	// 左对齐
                        if(m_Alignment == 5)
                        {
                            g.drawChars(chars, s, len, ox, y, Graphics.TOP | Graphics.LEFT);
                        } else
                        {
                        	// 居中
                            drawX = ox + (m_LineWidth - font.charsWidth(chars, s, len)) / 2;
                            g.drawChars(chars, s, len, drawX, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    y += m_LineSpacing;
                } while(startLine2++ < endLine2);
                return;
            }

            default:
                do
                {
                    int s = m_LineStart[startLine - 1];
                    int e = m_LineEnd[startLine - 1];
                    int len = e - s;
                    if(len != 0)
                    {
                        // Default alignment: one page, left-aligned at drawX.
                        g.drawChars(chars, s, len, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    drawY += m_LineSpacing;
                } while(startLine++ < endLine);
                return;
        }
    }

    private void layout(Font font, int alignment, int lineWidth, int pageHeight)
    {
        // layout needs the text from loadText, which load calls first.
        if(m_Text == null)
            throw new NullPointerException();
        this.m_LineWidth = lineWidth;
        this.m_PageHeight = pageHeight;
        char chars[] = m_Text;
        this.m_Alignment = alignment;
        // Fixed capacities allow at most 500 lines, 100 pages and 500 page breaks; more throws
        // ArrayIndexOutOfBoundsException.
        int lineStartTemp[] = new int[500];
        int lineEndTemp[] = new int[500];
        int pageStartsTemp[] = new int[100];
        int breakIndicesTemp[] = new int[500];
        int lineCount = 0;
        int pageCount = 0;
        int index = 0;
        int breakCount = 0;
        int partWidth = 0;
        // Starting at pageHeight makes the first line open page 1.
        int currentPageHeight = pageHeight;
        boolean useLineBreak = false;
        boolean isStartMark = true;
        if(m_Mode == 0)
        {
        	// pager for normal-text
        	// 每个字符处理
            do
            {
                if(index >= m_TextLen)
                    break;
                // Line bounds are character offsets into m_Text with the end exclusive, since
                // drawPage draws e - s characters.
                lineStartTemp[lineCount++] = index;
                boolean isFirstInPart = true;
                // width already counts the first character, and the loop below adds each following
                // character before it is consumed.
                int width = font.charWidth(chars[index]);
                // A punctuation mark at a line start is pulled back onto the previous line, so no
                // line after the first begins with one unless the line before ended at an escape.
                if(!isPunctuation(chars[index]) || lineCount > 1 && lineEndTemp[lineCount - 2] != index)
                {
                	// 不需要在行首进行标点折行
                    if(currentPageHeight >= pageHeight)
                    {
                    	// 当前页已满，开始新页
                        pageStartsTemp[pageCount++] = lineCount;
                        // A page that would open on a lone trailing two-character escape is not
                        // counted.
                        if(index == m_TextLen - 2 && chars[index] == '\\')
                            pageCount--;
                        currentPageHeight = m_LineSpacing - 3;
                    }
                    
                    // 每分一部分依次遍历字符
                    while(width < lineWidth && index < m_TextLen) 
                    {
                        char c;
                        if((c = chars[index++]) == '\\')
                        {
                            char escapeChar = chars[index];
                            // 遇见 \n
                            if(escapeChar == escapeCodes[0])
                            {
                                // Skips the escape letter; the line end below is index - 2, so
                                // neither escape character is drawn.
                                index++;
                                useLineBreak = true;
                                break;
                            }
                            
                            // 遇见 \p
                            if(escapeChar == escapeCodes[1])
                            {
                                // Records the page the \p section starts on; it is moved to the
                                // next page below if this escape ends a line.
                                breakIndicesTemp[breakCount++] = pageCount;
                                
                                if(isFirstInPart)
                                    if(index != 1)
                                    {
                                        // A \p that opens a line, anywhere but the text start, is
                                        // stepped over: the line start moves past both characters,
                                        // the line goes on, and the break is recorded on the
                                        // current page.
                                        lineStartTemp[lineCount - 1] += 2;
                                        isFirstInPart = false;
                                        index++;
                                        continue;
                                    }
                                index++;
                                useLineBreak = true;
                                // Forcing the height to pageHeight makes the next line open a new
                                // page.
                                currentPageHeight = pageHeight;
                                breakIndicesTemp[breakCount - 1] = pageCount + 1;
                                break;
                            }
                        }
                        isFirstInPart = false;
                        
                        // Index is clamped to the last character, so reaching the end of the text
                        // reads nothing beyond it.
                        width += font.charWidth(chars[index >= m_TextLen ? m_TextLen - 1 : index]);
                    }

                    lineEndTemp[lineCount - 1] = useLineBreak ? index - 2 : index;
                    currentPageHeight += m_LineSpacing;
                } else
                {
                	// 需要在行首进行标点折行
                	// 如果包含标点
                    index++;
                    // Pulls the mark back: the line just opened is dropped and the previous line's
                    // end moves past the mark.
                    if(lineCount > 1)
                    {
                        lineCount--;
                        lineEndTemp[lineCount - 1] = index;
                    }
                }
                useLineBreak = false;
            } while(true);
        } else
        {
            // Word-wrap mode: partEnd is where the line would end at its last break, partStart
            // where the next line would begin, partWidth the width of words already placed, and
            // partWidthAccum the width of the word being read.
            int partStart = 0;
            int partEnd = 0;
            int partWidthAccum = 0;
            
            do
            {
                if(index >= m_TextLen)
                    break;
                lineStartTemp[lineCount++] = partStart;
                
                if(currentPageHeight >= pageHeight)
                {
                    pageStartsTemp[pageCount++] = lineCount;
                    currentPageHeight = m_LineSpacing - 3;
                    
                    // The first page and each page opened after \p are recorded in the break list.
                    if(isStartMark)
                    {
                        breakIndicesTemp[breakCount++] = pageCount;
                        isStartMark = false;
                    }
                }
                
                while(index < m_TextLen) 
                {
                    char c;
                    
                    if((c = chars[index++]) == '\\')
                    {
                        char escapeChar = chars[index];
                        
                        if(escapeChar == escapeCodes[0])
                        {
                            index++;
                            useLineBreak = true;
                            partStart = index;
                            partEnd = index - 2;
                            partWidth = 0;
                            partWidthAccum = 0;
                            break;
                        }
                        
                        if(escapeChar == escapeCodes[1])
                        {
                            index++;
                            // As in character mode, forcing the height makes the next line open a
                            // new page.
                            currentPageHeight = pageHeight;
                            useLineBreak = true;
                            isStartMark = true;
                            partStart = index;
                            partEnd = index - 2;
                            partWidth = 0;
                            partWidthAccum = 0;
                            break;
                        }
                    } else
                    if(c == ' ' || index >= m_TextLen)
                    {
                        // A word that would overflow goes to the next line. Its width becomes that
                        // line's starting width, and index steps back one character so the break
                        // is read again for the new line.
                        if(partWidth + partWidthAccum > lineWidth)
                        {
                            partWidth = partWidthAccum;
                            partWidthAccum = 0;
                            index--;
                            break;
                        }
                        partWidth += partWidthAccum;
                        partWidthAccum = 0;
                        // A space, or the end of the text, commits the word; the next line would
                        // start just after it.
                        partStart = index;
                        partEnd = index - 1;
                    }
                    // Same look-ahead as character mode, clamped at the last character.
                    partWidthAccum += font.charWidth(chars[index >= m_TextLen ? m_TextLen - 1 : index]);
                }

                // At the end of the text with no trailing escape, the final line runs to
                // m_TextLen.
                if(index >= m_TextLen && !useLineBreak)
                    partEnd = m_TextLen;
                useLineBreak = false;
                lineEndTemp[lineCount - 1] = partEnd;
                currentPageHeight += m_LineSpacing;
            } while(true);
        }
        m_LineStart = new int[lineCount];
        System.arraycopy(lineStartTemp, 0, m_LineStart, 0, lineCount);
        m_LineEnd = new int[lineCount];
        System.arraycopy(lineEndTemp, 0, m_LineEnd, 0, lineCount);
        m_PageStarts = new int[pageCount];
        System.arraycopy(pageStartsTemp, 0, m_PageStarts, 0, pageCount);

        m_BreakIndices = new int[breakCount];
        System.arraycopy(breakIndicesTemp, 0, m_BreakIndices, 0, breakCount);
        m_LineCount = lineCount;
        m_PageCount = pageCount;
        // The extra 10 matches the 10-pixel margin that isScrollAtEnd and clampScrollOffset
        // subtract.
        m_TotalHeight = m_LineSpacing * lineCount + 10;
    }

    private static boolean isPunctuation(int ch)
    {
        // True for any character in the listed ASCII and full-width punctuation.
        return ",./?;':!，。/？；：！”、".indexOf(ch) >= 0;
    }

    public final void load(String fileName, int sectionTag, String appender, Font font, int alignment, int lineWidth, int pageHeight)
    {
        // Layout reads m_Text, so loading must come first.
        loadText(fileName, sectionTag, appender);
        layout(font, alignment, lineWidth, pageHeight);
    }

    /**
     * 加载 text 文件，指定 section，并去掉杂质。
     */
    private void loadText(String fileName, int sectionTag, String appender)
    {
        try
        {
            DataInputStream stream = new DataInputStream(new String().getClass().getResourceAsStream(fileName));
            // sectionTag indexes tagTable, so it must be 0 to 9.
            int sectionHeaderLen = tagTable[sectionTag].length;
            char sectionHeader[] = null;
            
            // Section 5 appends appender to its tag letter: appender "3" gives the marker "</D3>".
            if(sectionTag == 5)
            {
                int tempLen = sectionHeaderLen;
                sectionHeaderLen += appender.length();
                sectionHeader = new char[sectionHeaderLen];
                System.arraycopy(tagTable[sectionTag], 0, sectionHeader, 0, tempLen);
                char append[] = appender.toCharArray();
                System.arraycopy(append, 0, sectionHeader, tempLen, append.length);
            } else
            {
                sectionHeader = new char[sectionHeaderLen];
                System.arraycopy(tagTable[sectionTag], 0, sectionHeader, 0, sectionHeaderLen);
            }
            // buffer holds a closing tag's name plus its '>', so names longer than 9 characters
            // overflow it; result caps the section at 2048 characters.
            char buffer[] = new char[10];
            char result[] = new char[2048];
            int bufferLen = 0;
            int resultLen = 0;
            boolean insideSection = false;
            boolean pastSection = false;
            boolean prevWasText = false;
            // The stream's first character is read and discarded before scanning.
            readChar(stream);
            try
            {
                do
                {
                    char c;
                    // Line breaks in the file are dropped; breaks in the laid-out text come only
                    // from the \n escape.
                    if((c = readChar(stream)) == '\n' || c == '\r')
                        continue;
                    if(c == '<')
                    {
                        c = readChar(stream);
                        // Only "</name>" markers are compared: the first one equal to the header
                        // opens the section, and the next closes it.
                        if(c == '/')
                        {
                            do
                                buffer[bufferLen++] = readChar(stream);
                            while(buffer[bufferLen - 1] != '>');
                            bufferLen--;
                            if(bufferLen == sectionHeaderLen)
                            {
                                int i = 0;
                                do
                                {
                                    if(i >= bufferLen)
                                        break;
                                    if(buffer[i] != sectionHeader[i])
                                    {
                                        bufferLen = 0;
                                        break;
                                    }
                                    i++;
                                } while(true);
                                if(bufferLen != 0)
                                    if(insideSection)
                                        pastSection = true;
                                    else
                                        insideSection = true;
                            }
                            bufferLen = 0;
                        }
                    } else
                    if(insideSection)
                        prevWasText = true;
                    
                    // Characters are kept only after the opening marker and an ordinary character
                    // after it; once the closing marker is seen, the scan stops.
                    if(insideSection && prevWasText)
                    {
                        if(pastSection)
                            break;
                        result[resultLen++] = c;
                    }
                } while(true);
            }
            catch(EOFException eofexception)
            {
            }
            finally
            {
                stream.close();
            }
            
            // Reaching the end of the stream ends the scan like a closing marker; m_Text is then
            // trimmed to the collected length.
            this.m_Text = null;
            this.m_TextLen = resultLen;
            this.m_Text = new char[this.m_TextLen];
            
            System.arraycopy(result, 0, this.m_Text, 0, this.m_TextLen);
            System.gc();
            return;
        }
        catch(Exception exception)
        {
            // Any read failure, a missing file among them, surfaces as IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * 从指定流中读取一个字符。
     */
    private static char readChar(DataInputStream stream)
            throws IOException
    {
        // Each character is two bytes, low byte first: 0x41 then 0x00 give 'A'. End of stream on
        // either byte throws EOFException, which loadText treats as the end of the text.
        int ch1 = stream.read();
        int ch2 = stream.read();
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (char)((ch2 << 8) + (ch1 << 0));
    }
    
    /**
     * One tag letter per section number, indexed by sectionTag.
     */
    public static final char tagTable[][] = {
    	{'H'},	
    	{'A'},		
    	{'S'},		
    	{'P'},		
    	{'E'},			
    	{'D'},		
    	{'I'},		
    	{'G'},			
    	{'C'},			
    	{'U'}
    };

    /**
     * Letters that follow a backslash in the text: 'n' breaks the line and 'p' the page.
     */
    public static final char escapeCodes[] = {
        'n', 'p'
    };
    public char m_Text[];
    public int m_PageCount;
    public int m_LineCount;
    public int m_TotalHeight;
    private int m_LineWidth;
    public int m_PageHeight;
    /**
     * Start and exclusive end offsets in m_Text of each laid-out line.
     */
    private int m_LineStart[];
    private int m_LineEnd[];
    /**
     * 1-based number of the line that begins each page.
     */
    public int m_PageStarts[];
    /**
     * 1-based page numbers on which the first page and each \p section start.
     */
    private int m_BreakIndices[];
    private int m_LineSpacing;
    private int m_Alignment;
    /**
     * Pixels scrolled in alignments 4 and 5, kept between 0 and m_TotalHeight - m_PageHeight - 10.
     */
    public int m_ScrollOffset;
    /**
     * 0 wraps by character width; any other value wraps at spaces.
     */
    private int m_Mode;
}
