/**
 * Plain holder for a level's name, number and description text.
 */
public final class LevelInfo
{
    String name;
    int number;
    String text;

    public LevelInfo()
    {
        
    }

    public LevelInfo(final String name, final int number, final String text)
    {
        this.name = name;
        this.number = number;
        this.text = text;
    }
}
