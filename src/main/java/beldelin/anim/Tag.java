package beldelin.anim;

/**
 * A named run of frame indices that a FrameAnimation plays once.
 */
public final class Tag {
    private final String name;
    private final int[] frames;

    public Tag(String name, int[] frames) {
        this.name = name;
        this.frames = frames;
    }

    public final String getName() {
        return name;
    }

    public final int getFrameCount() {
        return frames.length;
    }

    public final int getFrame(int i) {
        return frames[i];
    }
}
