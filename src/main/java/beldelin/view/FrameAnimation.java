/*
 * Plays a sprite sheet cut into equal frames, numbered left to right and then top to bottom. The
 * frame shown comes from the current named Tag if one is set, otherwise from frameIndices if set,
 * otherwise from frameIndex directly. onUpdate sets flag 0x800 and onDraw clears it after
 * stepping, so the frame advances at most once per update, and only while a Tag plays or
 * startLooping has set 0x400. frameCount holds the length of whichever sequence is active and is
 * reset whenever that source changes.
 */
package beldelin.view;

import beldelin.anim.Tag;

import java.util.ArrayList;

/**
 * 图片动画类，它可通过{@link FrameAnimation#addAnimation(Tag)}方法设置动画帧.
 */
public class FrameAnimation extends SceneNode {

    /**
     * 动画图片内容.
     */
    protected BitmapRegion image = null;

    /**
     * 当前索引.
     */
    protected int frameIndex = 0;

    /**
     * 帧索引列表.
     */
    protected int[] frameIndices = null;

    /**
     * 帧数.
     */
    protected int frameCount = 1;

    /**
     * 动画列表.
     */
    protected ArrayList animations = null;

    /**
     * 当前动画组.
     */
    protected Tag currentAnim = null;

    /**
     * Frames in the whole sheet, and the fallback frameCount when neither a Tag nor an index list
     * is active.
     */
    protected int totalFrames;

    public FrameAnimation(BitmapRegion image, int width, int height) {
        this(null, image, width, height);
    }

    public FrameAnimation(String name, BitmapRegion image, int width, int height) {
        super(name, width, height);
        // The sheet must split exactly into frames, e.g. a 96x64 sheet with 32x32 frames.
        if (width <= 0 || height <= 0 || image.getWidth() % width != 0 || image.getHeight() % height != 0) // 不能整除
        {
            throw new IllegalArgumentException("frame size must > 0 and divide exactly !");
        }
        this.image = image;

        // Evaluated left to right: 96/32*64/32 = 3*64/32 = 6. It stays exact because height
        // divides the image height.
        totalFrames = image.getWidth() / width * image.getHeight() / height;
        frameCount = totalFrames;
    }

    public final BitmapRegion getImage() {
        return image;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final void nextFrame() {
        // Wraps to 0 after the last frame, and onDraw uses that wrap to detect that a named
        // animation has ended.
        frameIndex = (frameIndex + 1) % frameCount;
    }

    @Override
    protected void onUpdate(int dt) {
        super.onUpdate(dt);
        // Marks that a frame step is due, which onDraw consumes.
        updateFlags(2048, 2048);
    }

    /**
     * 添加一个动画.
     *
     * @param l 动画对象.
     */
    public final void addAnimation(Tag l) {
        if (animations == null)
            animations = new ArrayList();
        animations.add(l);
    }

    @Override
    public void onDraw(Graphics g) {
        int off = currentFrame();
        // Frames per sheet row, e.g. frame 4 with 3 columns sits at column 1, row 1.
        int col = image.getWidth() / width;
        image.drawRegion(g, off % col * width, off / col * height, width, height, 0, 0, Graphics.TOP | Graphics.LEFT);
        if ((flags & 0x800) != 0) {
            if (currentAnim != null) {
                nextFrame();
                // Being back at index 0 means the named animation has played once, so playback
                // falls back to the index list or the whole sheet.
                if (frameIndex == 0) {
                    currentAnim = null;
                    frameCount = frameIndices != null ? frameIndices.length : totalFrames;
                }
            } else {
                // Without a named animation, frames advance only when startLooping has set 0x400.
                if ((flags & 0x400) != 0) nextFrame();
            }
            // Clears 0x800 so that further draws before the next update do not advance again.
            updateFlags(0, 2048);
        }
    }

    /**
     * 播放某个动画，所提供的名字将和调用{@link FrameAnimation#addAnimation(Tag)}时保持一致.
     *
     * @param name 动画的名字.
     */
    public final void setAnimation(String name) {
        // If the name is not found, currentAnim becomes null and the frame count returns to the
        // index list or all frames. Even the same name restarts from frame 0.
        if (currentAnim == null || !name.equals(currentAnim.getName())) {
            Tag t = null;
            if (animations != null) for (int i = 0; i < animations.size(); i++) {
                if (name.equals(((Tag) animations.get(i)).getName())) {
                    t = (Tag) animations.get(i);
                    break;
                }
            }
            currentAnim = t;
        }
        if (currentAnim != null) {
            frameIndex = 0;
            frameCount = currentAnim.getFrameCount();
        } else {
            frameCount = frameIndices != null ? frameIndices.length : totalFrames;
            // Keeps the index inside the new, possibly shorter, sequence.
            frameIndex %= frameCount;
        }
    }

    /**
     * 设置帧索引.
     * @param index 索引数组.
     */
    public final void setFrameIndices(int[] index) {
        frameIndices = index;

        // A null or empty array clears the list and restores all sheet frames.
        if (index == null || index.length <= 0) {
            frameIndices = null;
            frameCount = totalFrames;
        } else {
            frameCount = index.length;
            for (int i = 0; i < frameCount; i++) {
                if (index[i] < 0 || index[i] >= totalFrames) throw new ArrayIndexOutOfBoundsException();
            }
        }

        // Restarts at the first entry and cancels any named animation so that the list takes
        // effect.
        frameIndex = 0;
        currentAnim = null;
    }

    /**
     * Returns the sheet frame number for the current position, in order of precedence: Tag, then
     * index list, then raw index.
     */
    public final int currentFrame() {
        return currentAnim != null ? currentAnim.getFrame(frameIndex) : frameIndices != null ? frameIndices[frameIndex]
                : frameIndex;
    }

    @Override
    public final int getPixel(int localX, int localY) {
        // The bounds use the whole image size, and a point outside it returns 0 instead of
        // throwing.
        return localX < 0 || localY < 0 || localX >= image.getWidth() || localY >= image.getHeight() ? 0 : image
                .getPixel(localX, localY);
    }

    public final Tag getCurrentAnim() {
        return currentAnim;
    }

    public final void stopAnimation() {
        // Acts only while a named animation plays, and otherwise leaves the index where it is.
        if (currentAnim != null) {
            currentAnim = null;
            frameIndex = 0;
            frameCount = frameIndices != null ? frameIndices.length : totalFrames;
        }
    }

    public final void startLooping() {
        // Sets 0x400, which lets frames advance in onDraw when no named animation is set.
        updateFlags(1024, 1024);
    }

    public final void rewind() {
        if (frameCount <= 0) throw new IndexOutOfBoundsException();
        frameIndex = 0;
    }

}
