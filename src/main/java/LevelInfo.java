/**
 * Plain holder for a level pack's name, level count and description text.
 */
public final class LevelInfo
{
    String name;
    int levelCount;
    String text;

    public LevelInfo()
    {
        
    }

    public LevelInfo(final String name, final int levelCount, final String text)
    {
        this.name = name;
        this.levelCount = levelCount;
        this.text = text;
    }
}
