package beldelin.util;

/**
 * Counts the frames of the game loop; getFrameRate gives the count of the last whole second.
 */
public final class Timer
{

    private long secondStart = System.currentTimeMillis();
    private int frames;
    private int frameRate;

    public final void tick()
    {
        long now = System.currentTimeMillis();
        frames++;
        if (now - secondStart >= 1000)
        {
            frameRate = frames;
            frames = 0;
            secondStart = now;
        }
    }

    public final int getFrameRate()
    {
        return frameRate;
    }
}
