/*
 * Groups Shape nodes under one libGDX root Node and keeps a list of KeyFrames that move, scale and
 * rotate that root, indexed by the owning Timeline2's currentIndex. Edits from moveBy, rotateBy
 * and setScale go through updateFrame, which stores the frame at currentIndex, copies it forward
 * over the following frames marked visible, and pushes it into the root node through
 * updateRootFrame. Playback through pulse interpolates between neighbouring frames, wrapping from
 * the last frame to the first, and seeks every shape to the same fractional frame. The order of
 * nodes sets the value each shape gets from relayoutNodes, and encode and load write and read the
 * frames and shapes through a FlatBuffers Sequence. Redraw, selection, name-release and detach
 * requests go to the Listener, and are skipped while no listener is set.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.schema.Scene;
import com.veltazo.wallmate.schema.Sequence;

import java.util.ArrayList;

public class Timeline extends EditorBase.EditorItem {

    /**
     * Optional; every call on it is guarded by a null check.
     */
    private Listener listener;

    /**
     * Order matters: insert positions, the per-shape value from relayoutNodes and the order
     * written by encode all follow this list.
     */
    private ArrayList<Shape> nodes = new ArrayList<>();

    public com.badlogic.gdx.graphics.g3d.model.Node rootNode;

    /**
     * Frame last pushed into the root node; applyFrame compares against it to write only the parts
     * that changed. moveBy, rotateBy and setScale copy it, so a frame must have been applied
     * first.
     */
    private KeyFrame currentFrame;

    /**
     * Bumped on every createShape call, so each model node built here gets a new id.
     */
    private int nextNodeId = 0;

    private boolean looped = false;

    private int baseOrder;

    public String overlayName;

    private long rootId;

    private ArrayList<KeyFrame> frames = new ArrayList<>();

    /**
     * Moves between 1 and 3 by pulseStep on each pulse call.
     */
    private float pulseScale = 1;
    private float pulseStep = 0.01f;
    private boolean paused = false;

    /**
     * On an empty frame list ArrayList throws IndexOutOfBoundsException.
     */
    public void removeLastFrame() {
        frames.remove(frames.size() - 1);
    }


    public boolean isPaused() {
        return paused;
    }

    /**
     * Copies the current frame into every frame after the owner's current index.
     */
    @Override
    public void copyFrameToFollowing() {
        // Same as currentIndex + 1 < size, so nothing happens on the last frame. Unlike
        // updateFrame, every following frame is overwritten, whatever its visible flag, and then
        // marked visible.
        if (owner.currentIndex + 1 <= frames.size() - 1) {
            for (int i = owner.currentIndex + 1; i < frames.size(); i++) {
                frames.set(i, currentFrame.copy());
                frames.get(i).visible = true;
            }
        }
    }

    @Override
    public void moveBy(Vector2 vector2) {
        // Works on a copy so that the sameAs check in updateFrame still compares against the old
        // currentFrame. Each axis is clamped to [-10, 10]; x at 9.5 moved by 2 ends at 10.
        KeyFrame copy = currentFrame.copy();
        copy.position.x += vector2.x;
        copy.position.y += vector2.y;

        copy.position.x = Math.max(Math.min(copy.position.x, 10), -10);
        copy.position.y = Math.max(Math.min(copy.position.y, 10), -10);
        updateFrame(copy);
    }

    @Override
    public void rotateBy(float degrees) {
        KeyFrame copy = currentFrame.copy();
        copy.rotation += degrees;

        // Clamped, not wrapped: 350 rotated by 20 gives 360, not 10.
        copy.rotation = Math.max(Math.min(copy.rotation, 360), -360);
        updateFrame(copy);
    }


    @Override
    public void setScale(Vector2 scale) {
        KeyFrame copy = currentFrame.copy();
        // Only the x component is used, as a uniform scale clamped to [0, 10].
        copy.scale = scale.x;

        copy.scale = Math.max(Math.min(copy.scale, 10), 0);
        updateFrame(copy);
    }

    /**
     * enabled backs isSelected; stateChanged tells whether the last setSelected call changed the
     * selection, and setVisible also writes it.
     */
    private boolean enabled = false;
    private boolean stateChanged = false;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public Timeline2 getOwner() {
        return owner;
    }

    /**
     * Supplies currentIndex, which picks the frame every edit writes, and the closed and
     * back-and-forth modes read by getFlags.
     */
    private Timeline2 owner;

    public interface Listener {
        void invalidate();

        void selectItem(Shape shape);


        void releaseUnusedNames();


        void detachGroupFromLayer(Timeline timeline);
    }

    /**
     * The root id gives the node id, so rootId 7 gives "root7". Parts are cleared so the root has
     * no geometry of its own and only carries the transform for its children.
     */
    public Timeline(long rootId, Timeline2 owner) {
        this.owner = owner;
        this.rootId = rootId;
        rootNode = new com.badlogic.gdx.graphics.g3d.model.Node();
        rootNode.parts.clear();
        rootNode.id = "root" + rootId;
    }


    /**
     * Removes the old model before building the new one, so the root never holds both. The shape's
     * own frame at currentIndex is then applied, so the rebuilt geometry matches the frame on
     * screen.
     */
    public void replaceShapeData(Shape shape, CurvePath shapeData) {
        rootNode.removeChild(shape.modelInstance);

        shape.setShapeData(shapeData);
        shape.setTextureName(null);
        com.badlogic.gdx.graphics.g3d.model.Node node2 = shape.createShape(nextNodeId++);

        rootNode.addChild(node2);
        shape.applyFrame((SpriteFrame) shape.getFrames().get(owner.currentIndex), true);
    }


    /**
     * Binds the listener before building the model node; index -1 appends. Unlike insertNodeAt,
     * this builds a fresh model node and sets neither layer nor label.
     */
    public void insertNode(Shape shape, int index) {
        bindNode(shape);
        com.badlogic.gdx.graphics.g3d.model.Node node2 = shape.createShape(nextNodeId++);

        rootNode.addChild(node2);
        if (index != -1) {
            nodes.add(index, shape);
        } else {
            nodes.add(shape);
        }
    }


    public void addNode(Shape shape) {
        insertNode(shape, -1);
    }

    /**
     * Routes shape callbacks to this timeline. onReset rebuilds the model the same way as
     * replaceShapeData but keeps the shape data, then asks the listener to select the shape.
     */
    private void bindNode(final Shape shape) {
        shape.setListener(new Shape.Listener() {
            @Override
            public void onUpdate() {
                notifyFrameChanged();
            }

            @Override
            public void onReset() {
                rootNode.removeChild(shape.modelInstance);
                com.badlogic.gdx.graphics.g3d.model.Node node2 = shape.createShape(nextNodeId++);

                rootNode.addChild(node2);
                shape.applyFrame((SpriteFrame) shape.getFrames().get(owner.currentIndex), true);
                Logger.log("onSetMask", shape.getType());

                if (listener != null) {
                    listener.selectItem(shape);
                }
            }


            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.releaseUnusedNames();
                }
            }
        });
    }

    /**
     * Marks the timeline linked, so encode writes the label, and passes the label to each shape.
     */
    @Override
    public void setLabel(String label) {
        linked = true;
        this.label = label;
        for (Shape node : nodes) {
            node.setLabel(label);
        }
    }


    public void clearLabel() {
        resetLabel(false);
    }


    /**
     * With skip true only the timeline's own label and linked flag are cleared, and the shapes
     * keep theirs.
     */
    public void resetLabel(boolean skip) {
        linked = false;

        label = "";
        if (!skip) {
            for (Shape node : nodes) {
                node.clearLabel();
            }
        }
    }

    /**
     * The step flips sign once the scale leaves [1, 3]; at 3.01 the step becomes -0.01, so the
     * scale moves back down.
     */
    public void pulse(float frame) {
        applyFrame(frame);

        pulseScale += pulseStep;

        if (pulseScale > 3 || pulseScale < 1) {
            pulseStep *= -1;
        }
    }

    private void notifyFrameChanged() {
        if (listener != null) {
            listener.invalidate();
        }
    }


    /**
     * Interpolates between the surrounding key frames and applies the result to the root node.
     */
    private void applyFrame(float frame) {
        // Frame 2.25 gives low 2 and diff 0.25, so frames 2 and 3 are blended at 0.25. When low is
        // the last index, b is frame 0, so playback wraps.
        int low = (int) Math.floor(frame);
        float diff = frame - low;

        if (low < frames.size()) {
            KeyFrame a, b;
            try {
                a = frames.get(low);
                if (low == frames.size() - 1) {
                    b = frames.get(0);
                } else {
                    b = frames.get(low + 1);
                }
                KeyFrame copy = a.interpolate(b, diff);

                // Only transform parts that differ from currentFrame are written to the root node.
                if (currentFrame.position.x != copy.position.x || currentFrame.position.y != copy.position.y) {
                    rootNode.translation.set(copy.position);
                }
                if (currentFrame.scale != copy.scale) {
                    rootNode.scale.set(new Vector3(copy.scale, copy.scale, 1));
                }
                if (currentFrame.rotation != copy.rotation) {
                    rootNode.rotation.setFromAxis(Vector3.Z, -copy.rotation);
                }
                // Keeps a copy, so later changes to the interpolated object do not reach
                // currentFrame.
                currentFrame = copy.copy();
                for (Shape node : nodes) {
                    // Shapes receive the fractional frame, not the rounded index.
                    node.seekFrame(frame);
                }
            } catch (Exception e) {
            }
        } else {
            // A frame at or past the frame count throws.
            throw new RuntimeException(" Frame limit exceeded");
        }
    }

    public ArrayList<KeyFrame> getFrames() {
        return frames;
    }


    /**
     * Returns true only when the timeline had no shapes and was disposed.
     */
    public boolean disposeIfEmpty() {
        if (nodes.size() == 0) {
            dispose();
            return true;
        }
        return false;
    }


    /**
     * The listener detaches the group first, then the root leaves its parent; rootNode is null
     * afterwards.
     */
    public void dispose() {
        if (listener != null) {
            listener.detachGroupFromLayer(this);
        }
        rootNode.detach();
        rootNode = null;
    }


    /**
     * Does nothing when the frame equals currentFrame. A following frame marked visible repeats
     * the frame before it (load sets the flag that way), so the copy spreads only over that run.
     * With current index 1, frames 2 and 3 visible and 4 not, frames 2 and 3 are overwritten and 4
     * is kept.
     */
    public void updateFrame(KeyFrame keyFrame) {
        if (!keyFrame.sameAs(currentFrame)) {
            keyFrame.visible = false;
            frames.set(owner.currentIndex, keyFrame.copyWithVisible());

            if (owner.currentIndex + 1 <= frames.size() - 1) {
                if (frames.get(owner.currentIndex + 1).visible) {
                    for (int i = owner.currentIndex + 1; i < frames.size(); i++) {
                        if (frames.get(i).visible) {
                            frames.set(i, keyFrame.copy());
                        } else {
                            break;
                        }
                    }
                }
            }
            updateRootFrame(keyFrame);
        }
    }

    /**
     * For each shape, copies its frame at currentIndex. Shapes of the given type take only the
     * flagged changes and the others take all changes. The copy then spreads over the following
     * visible frames, as in updateFrame, and is shown.
     */
    public void syncNodeMasks(SpriteFrame shapeFrame, int type) {
        for (Shape shape : nodes) {
            shapeFrame.visible = false;

            SpriteFrame copy = ((SpriteFrame) shape.getFrames().get(owner.currentIndex)).copyFull();

            if (type == shape.getType()) {
                shapeFrame.applyFlaggedChanges(copy);
            } else {
                shapeFrame.applyChanges(copy);
            }
            shape.getFrames().set(owner.currentIndex, copy);
            if (owner.currentIndex + 1 <= shape.getFrames().size() - 1) {
                if (((SpriteFrame) shape.getFrames().get(owner.currentIndex + 1)).visible) {
                    for (int i = owner.currentIndex + 1; i < shape.getFrames().size(); i++) {
                        if (((SpriteFrame) shape.getFrames().get(i)).visible) {
                            shape.getFrames().set(i, copy.copy());
                        } else {
                            break;
                        }
                    }
                }
            }
            shape.showFrame(copy);
        }
    }


    /**
     * An index outside the list is ignored. The root changes only when i is the current index, and
     * nothing is spread to later frames.
     */
    public void setFrameAt(KeyFrame keyFrame, int i) {
        if (i < frames.size()) {
            keyFrame.visible = false;
            frames.set(i, keyFrame.copyWithVisible());
            if (owner.currentIndex == i) {
                updateRootFrame(keyFrame);
            }
        }
    }

    /**
     * Keeps the z of the previous frame, so edits never change depth; note that the passed
     * keyFrame itself is changed. The full transform is written every time, and then a redraw is
     * requested.
     */
    private void updateRootFrame(KeyFrame keyFrame) {
        if (currentFrame != null) {
            keyFrame.position.z = currentFrame.position.z;
        }
        currentFrame = keyFrame.copy();

        rootNode.translation.set(currentFrame.position);
        rootNode.scale.set(new Vector3(currentFrame.scale, currentFrame.scale, 1));
        rootNode.rotation.setFromAxis(Vector3.Z, -currentFrame.rotation);

        notifyFrameChanged();
    }

    /**
     * When the new frame lands at currentIndex (size equals the index before the add), it becomes
     * the shown frame. The visible flag is set on the passed object itself.
     */
    public void addFrame(KeyFrame frame, boolean visible) {
        if (owner.currentIndex == frames.size()) {
            updateRootFrame(frame);
        }
        frame.visible = visible;
        frames.add(frame);
    }


    public boolean isLooped() {
        return looped;
    }

    /**
     * Each shape's layer follows the looped flag.
     */
    public void setLooped(boolean looped) {
        this.looped = looped;
        int layer = looped ? TYPE_IMAGE : TYPE_SOLID;
        for (Shape node : nodes) {
            node.setLayer(layer);
        }
    }

    public ArrayList<Shape> getNodes() {
        return nodes;
    }


    public long getId() {
        return rootId;
    }

    public int getLayer() {
        return TYPE_GRADIENT;
    }

    @Override
    public int getType() {
        return -1;
    }


    @Override
    public boolean isSelected() {
        return enabled;
    }

    public boolean isStateChanged() {
        return stateChanged;
    }


    /**
     * Shape highlighting is touched only when the selection actually changes.
     */
    @Override
    public void setSelected(boolean selected) {
        if (enabled != selected) {
            stateChanged = true;
            for (Shape node : nodes) {
                node.setHighlighted(selected);
            }
        } else {
            stateChanged = false;
        }
        enabled = selected;
    }

    @Override
    public void setVisible(boolean visibility) {
        stateChanged = visibility;
    }

    public void removeNodeAndDispose(Shape node) {
        removeNode(node, true);
    }


    /**
     * With dispose true the shape's label is cleared; the remaining shapes are then laid out
     * again.
     */
    public void removeNode(Shape shapeNode, boolean dispose) {
        nodes.remove(shapeNode);

        rootNode.removeChild(shapeNode.modelInstance);
        if (dispose) {
            shapeNode.clearLabel();
        }
        relayoutNodes();
    }

    /**
     * Reuses the shape's existing modelInstance instead of building one. The first shape gets
     * TYPE_SOLID and any later shape gets TYPE_IMAGE; the label is passed on only while linked.
     */
    public void insertNodeAt(Shape shapeNode, int insertIndex) {
        bindNode(shapeNode);

        if (insertIndex == -1) {
            nodes.add(shapeNode);
        } else {
            nodes.add(insertIndex, shapeNode);
        }

        if (nodes.size() > 1) {
            shapeNode.setLayer(TYPE_IMAGE);
        } else {
            shapeNode.setLayer(TYPE_SOLID);
        }
        rootNode.addChild(shapeNode.modelInstance);
        if (linked) {
            shapeNode.setLabel(label);
        }
    }

    /**
     * baseOrder 2 with three shapes gives 2.0, 2.1 and 2.2, in list order.
     */
    private void relayoutNodes() {
        float z = 0;
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).setAlpha(baseOrder + z);
            z += 0.1f;
        }
        notifyFrameChanged();
    }

    public void setBaseOrder(int order) {
        baseOrder = order;

        relayoutNodes();
    }


    /**
     * Shapes, frames and strings are serialized before startSequence, because FlatBuffers cannot
     * build a nested object while a table is open.
     */
    public int encode(com.google.flatbuffers.FlatBufferBuilder builder) {
        int[] node = new int[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            node[i] = nodes.get(i).serialize(builder);
        }

        int[] frames = new int[this.frames.size()];
        for (int i = 0; i < this.frames.size(); i++) {
            frames[i] = this.frames.get(i).serialize(builder);
        }


        int nodes1 = Sequence.createShapesVector(builder, node);
        int frames1 = Sequence.createKeyframesVector(builder, frames);
        int name = builder.createString(label);


        Sequence.startSequence(builder);
        Sequence.addLooped(builder, looped);
        Sequence.addShapes(builder, nodes1);
        Sequence.addKeyframes(builder, frames1);
        // The label and the linked flag are written only while linked.
        if (linked) {
            Sequence.addLabel(builder, name);
            Sequence.addLinked(builder, true);
        }
        return Sequence.endSequence(builder);
    }

    public void load(Sequence sequence, boolean forceShadow) {
        looped = sequence.isLooped();
        int itemsLength = sequence.getKeyframeLength();
        for (int i = 0; i < itemsLength; i++) {
            KeyFrame keyFrame = new KeyFrame();
            keyFrame.load(sequence.getKeyframe(i));
            if (i == 0) {
                // The first keyframe is never visible; each later one is visible when it equals
                // the frame before it, which is the marker updateFrame follows.
                addFrame(keyFrame, false);
            } else {
                addFrame(keyFrame, keyFrame.sameAs(frames.get(frames.size() - 1)));
            }
        }

        int entriesLength = sequence.getShapeLength();
        for (int i = 0; i < entriesLength; i++) {
            Scene entry = sequence.getShape(i);
            CurvePath branchPath = null;
            // Entries of type 14 store their points as a flat x, y list, so 6 values give 3
            // points.
            if (entry.type() == 14) {
                int weightLength = entry.pointsLength();
                Vector2[] points = new Vector2[weightLength / 2];
                for (int p = 0, w = 0; w < weightLength; p++, w += 2) {
                    points[p] = new Vector2(entry.points(w), entry.points(w + 1));
                }

                branchPath = new CurvePath(points);
                branchPath.rebuild(true);
            }

            boolean masked = entry.masked();
            String maskName = entry.maskName();
            boolean isLinked = entry.linked();


            String overlayName = entry.overlayName();
            // Each shape takes a distinct nextId value, and its layer argument follows the
            // looped state read above.
            Shape shapeNode = new Shape(entry.type(), AppState.nextId++, looped ? 2 : 0, owner, branchPath);
            shapeNode.loadFrames(entry, forceShadow);
            addNode(shapeNode);
            // A mask name wins. The overlay name is used only for entries that are not masked but
            // are linked.
            if (masked) {
                shapeNode.setMaskName(maskName);
            } else if (isLinked) {
                shapeNode.setOverlayName(overlayName);
            }
            shapeNode.deserialize(entry);
        }
    }


    /**
     * Also marks the timeline linked, so encode writes its label.
     */
    public void setOverlayName(String overlayName) {
        this.overlayName = overlayName;
        linked = true;
    }

    /**
     * @return two flags per frame, set where the frame differs from its previous or next frame
     */
    @Override
    public ArrayList<Boolean> getFlags() {

        // Twice the frame count, all false at first: index 2i marks a change from the previous
        // frame and 2i + 1 a change to the next frame.
        ArrayList<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < frames.size() * 2; i++) {
            flags.add(false);
        }


        int frameCount = frames.size();
        // For a closed or back-and-forth owner the last-to-first pair is skipped. Otherwise, with 3
        // frames the pairs compared are (0,1), (1,2) and (2,0).
        if (owner.isClosed() || owner.isBackAndForth()) {
            frameCount -= 1;
        }
        for (int i = 0; i < frameCount; i++) {
            int nextFrameIndex = (i + 1) % (frames.size());
            KeyFrame a = frames.get(i);
            KeyFrame b = frames.get(nextFrameIndex);
            boolean different = !a.sameAs(b);
            flags.set(i * 2 + 1, different);
            flags.set(nextFrameIndex * 2, different);
        }

        return flags;
    }
}
