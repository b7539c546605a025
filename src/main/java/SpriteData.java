/*
 * Holds the tables SpriteDataLoader reads from one animation file and Sprite indexes while playing
 * and drawing; frameMaps gets one entry per image group.
 */
import java.util.Vector;

/**
 * 
 * SpriteData 中存储了多个从指定索引文件中加载动画相关的简要信息的数据表。
 */
public final class SpriteData
{

	protected SpriteData(boolean buildGrids)
    {
	    frameMaps = new Vector();
	}
	
	public short sequenceRanges[];
    public short partTable[];
    public short pieces[];
    public int arcData[];
    public int lineData[];
    public int rectData[];
    public int roundRectData[];
    public short groupStarts[];

    short partRanges[];
    Vector frameMaps;
}
