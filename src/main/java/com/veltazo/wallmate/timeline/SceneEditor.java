/*
 * Keeps the scene as an ordered list of Timeline groups, each holding Shape nodes, and attaches
 * every group's root node under the "main" node of a two-node model that draw renders. The item
 * list reads this order backwards: the last group comes first, with a looped group's own row
 * followed by its nodes from last to first. Each edit changes the groups, then lays out draw order
 * again, clears selection, relinks labels through fixMasks or releaseUnusedNames, and notifies the
 * Listener. A masked shape's shapeName is the label that linked items below it carry. Scenes are
 * written to and read from FlatBuffers Tracks, and icon capture uses the separate "capture" node.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.curve.Geometry;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.ItemList;
import com.veltazo.wallmate.model2.ItemList.ListItem;
import com.veltazo.wallmate.model2.Palette;
import com.veltazo.wallmate.model2.Palette.PaletteColor;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.schema.Sequence;
import com.veltazo.wallmate.schema.Tracks;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;

/**
 * Implements Timeline.Listener so that attached groups can call back into it: attachGroupToLayer
 * registers this editor on a group, and detachGroupFromLayer removes it again.
 */
public class SceneEditor extends EditorBase implements Timeline.Listener {

    /**
     * Callbacks fired by the editor: onChange after structural or selection changes, onSelect with
     * the affected item or null, onRefresh after frame edits, and onCaptureBounds from
     * startIconCapture. Most editing methods call the listener without a null check, so
     * setListener must be called before them.
     */
    public interface Listener {
        void onSelect(EditorItem item);
        void onCaptureBounds(com.badlogic.gdx.math.collision.BoundingBox bounds);
		void onChange();
        void onRefresh();
    }
    /**
     * Limit checked against both the number of groups and the number of nodes inside one group.
     * The duplicate and move methods report it through their return codes.
     */
    private final static int MAX_ITEMS = 95;

	/**
	 * Order sets draw order through relayoutGroups, with index 0 lowest. Every list index walks
	 * this list from its end.
	 */
	private final ArrayList<Timeline> groups = new ArrayList<>();

    /**
     * Its bezierNames list supplies the names that startIconCapture consumes one at a time.
     */
    private AssetRegistry assets = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());

    /**
     * Passed to every Timeline and Shape created here. It also supplies default frames and the
     * currentIndex that pickAt reads. dispose sets it to null.
     */
    private Timeline2 timeline;
    private Model model;

	private ModelInstance modelInstance;

    /**
     * Parent of every attached group's root node. startIconCapture scales it to zero and
     * finishIconCapture restores it to 1.
     */
    final private com.badlogic.gdx.graphics.g3d.model.Node mainLayer;
    /**
     * Holds at most the one temporary node built by startIconCapture, which finishIconCapture
     * removes as child 0.
     */
    private com.badlogic.gdx.graphics.g3d.model.Node captureLayer;
    private Listener listener;

    /**
     * Non-null from startIconCapture until finishIconCapture, which is what capturePendingIcon
     * checks before starting another capture.
     */
    private String captureName;

    /**
     * Builds a model with two empty nodes, "main" and "capture", and wraps it in one instance so
     * that a single render call draws both layers.
     */
    public SceneEditor(Timeline2 timeline) {
        this.timeline = timeline;

        com.badlogic.gdx.graphics.g3d.utils.ModelBuilder modelBuilder = new com.badlogic.gdx.graphics.g3d.utils.ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "main";
        modelBuilder.node().id = "capture";
        model = modelBuilder.end();

        modelInstance = new ModelInstance(model);

        // Layers are looked up by the same names set in the model setup above.
        mainLayer = modelInstance.getNode("main");
        captureLayer = modelInstance.getNode("capture");

        Logger.log("Scene constructor", this, assets);
    }

	/**
	 * Drops the last frame of every group and node, undoing repeatLastFrames.
	 */
	public void removeLastFrames() {
        // Each group and each of its nodes loses one frame, so their frame counts stay equal as
        // long as they were equal before.
        for (Timeline group : groups) {
            group.removeLastFrame();

            for (Shape node : group.getNodes()) {
                node.removeLastFrame();
            }
        }
	}

	@Override
	public void copyFrame(int srcIndex, int dstIndex) {
        // With equal indices the copy would be a no-op, so the method returns early. Otherwise
        // copyFrame(3, 1) copies list element 2 over element 0.
        if (srcIndex == dstIndex) {
            return;
        }

        for (Timeline group : groups) {
            // Indices are 1-based. The frame at srcIndex is copied over dstIndex in every group and
            // node, and only dstIndex changes.
            KeyFrame frame = group.getFrames().get(srcIndex - 1).copy();
            group.setFrameAt(frame, dstIndex - 1);

            for (Shape node : group.getNodes()) {
                // Nodes use the same source and destination positions as their group, so shape
                // frames stay aligned with the group's key frames.
                SpriteFrame frame2 = node.getFrames().get(srcIndex - 1).copy();
                node.setFrameAt(frame2, dstIndex - 1);
            }
        }
	}

	/**
	 * Appends a copy of the current last frame to every group and every node, passing true as the
	 * visibility flag, so each frame count grows by one.
	 */
	public void repeatLastFrames() {
        for (Timeline group : groups) {
            KeyFrame frame = group.getFrames().get(group.getFrames().size() - 1).copy();
            group.addFrame(frame, true);

            for (Shape node : group.getNodes()) {
                SpriteFrame frame2 = node.getFrames().get(node.getFrames().size() - 1).copy();
                node.addFrame(frame2, true);
            }
        }
	}

	public void pickAt(Vector3 ray){
        // Walks groups and nodes from last to first, the same order as the item list, so the item
        // on top is tested first. The ray is copied for each group because it is transformed in
        // place.
        for(int i = groups.size() - 1; i >= 0; i--) {
            Vector3 ray2 = ray.cpy();
            Timeline group = groups.get(i);

            // currentIndex is used here as a 0-based position, unlike the 1-based indices of
            // copyFrame.
            KeyFrame frame1 = group.getFrames().get(timeline.currentIndex);
            if (frame1.scale == 0) {
                continue;
            }

            // Only looped groups bring the ray into their root node's local space through the
            // inverse of its local transform. The ray is not transformed for other groups.
            if (group.isLooped()) {
                ray2.mul(group.rootNode.localTransform.cpy().inv());
            }

            for(int j = group.getNodes().size() - 1; j >= 0; j--) {
                Shape shape = group.getNodes().get(j);

                SpriteFrame frame2 = shape.getFrames().get(timeline.currentIndex);
                // A shape scaled to zero on either axis has no area at the current frame, so it
                // cannot be hit.
                if (frame2.scaleXY.x == 0 || frame2.scaleXY.y == 0) {
                    continue;
                }

                Vector3 tmpRay = ray2.cpy();
                // The ray is then taken into the shape's own local space, so it can be compared
                // with untransformed mesh vertices.
                tmpRay.mul(shape.modelInstance.localTransform.cpy().inv());

                Mesh mesh = shape.modelInstance.parts.get(0).meshPart.mesh;

                // The vertex array is sized on the assumption that each vertex of these meshes
                // holds seven floats. Indices are read from the first mesh part only.
                float[] vertices = new float[mesh.getNumVertices() * 7];
                short[] indices = new short[mesh.getNumIndices()];

                mesh.getVertices(vertices);
                // libGDX 1.9.14's Mesh.getIndices leaves the index buffer at its end, so each pick starts it again.
                ((java.nio.Buffer) mesh.getIndicesBuffer()).position(0);
                mesh.getIndices(indices);

                // Hitting a shape that is not selected selects it, and hitting the selected one
                // deselects it. A miss on everything also deselects.
                if (Geometry.overlapsMesh(tmpRay, vertices, indices)) {
                    if (!shape.isSelected()) {
                        activate(shape);
                    } else {
                        deselectAll();
                        listener.onSelect(null);
                    }
                    return;
                }
            }
        }

        // Reached only when no shape at the current frame overlaps the ray.
        deselectAll();
        listener.onSelect(null);
	}

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every group placed into groups is attached through here, so its root node is drawn and its
     * callbacks reach this editor.
     */
    private void attachGroupToLayer(Timeline group) {
	    mainLayer.addChild(group.rootNode);
	    group.setListener(this);
    }

    @Override
    public void detachGroupFromLayer(Timeline group) {
        mainLayer.removeChild(group.rootNode);
        group.setListener(null);
    }

    /**
     * A pending name is loaded only when none is active, and finishIconCapture clears captureName so
     * the next one can load.
     */
    public void capturePendingIcon() {
        if (assets.bezierNames.size() > 0 && captureName == null) {
            startIconCapture();
        }
    }

    /**
     * Each group advances its animation to the given time, then the transforms of the main layer
     * are computed again.
     */
    public void render(float time) {
        // frac is the fractional part of time: 2.0 gives 0 and 2.5 gives 0.5.
        float frac = time - (int)Math.floor(time);

        for (Timeline group : groups) {
            group.pulse(time);
        }

        // Transforms are recomputed after all groups have pulsed, so parent and child transforms
        // agree before drawing.
        invalidate();

        if (listener != null) {
            if (frac == 0) {
                EditorItem item = getSelected();
                if (item != null) {
                    listener.onSelect(item);
                }
            }
        }
    }

    /**
     * Renders the whole instance, so the capture layer is drawn along with the main layer.
     */
    public void draw(ModelBatch camera) {
        camera.render(modelInstance);
    }

    @Override
    public void invalidate() {
        // Covers only the main layer. startIconCapture computes the capture layer's transforms
        // separately.
        mainLayer.calculateTransforms(true);
    }

	@Override
    public void selectItem(Shape node) {
		// Group callback reporting a node selection. onChange comes before onSelect, and both are
		// skipped while no listener is set.
		if (listener != null) {
			listener.onChange();
			listener.onSelect(node);
		}
    }

	@Override
    public void releaseUnusedNames() {
        // First pass collects the shapeName of every masked node in all groups. These are the only
        // names a label may still point to.
        com.badlogic.gdx.utils.Array<String> names = new com.badlogic.gdx.utils.Array<String>();

        for (Timeline group : groups) {
            for (Shape node : group.getNodes()) {
                if (node.isMasked()) {
                    names.add(node.shapeName);
                }
            }
        }

        // Second pass clears any group label, or any linked node's label, that matches none of the
        // collected names. contains with false compares by equals.
        for (Timeline group : groups) {
            if (group.label != "") {
                if (!names.contains(group.label, false)) {
                    group.clearLabel();
                }
            }

            for (Shape node : group.getNodes()) {
                // Node labels are checked only on linked nodes.
                if (node.linked && node.label != "") {
                    if (!names.contains(node.label, false)) {
                        node.clearLabel();
                    }
                }
            }
        }
    }

    /**
     * Gives each group a base order spaced 10 apart in list position: three groups get 0, 10 and
     * 20.
     */
    private void relayoutGroups() {
        int offset = 0;

        for (Timeline group : groups) {
            group.setBaseOrder(offset);
            offset += 10;
        }
    }

    public void dispose() {
        // Nodes are released before their group is disposed. timeline and assets are cleared, so the
        // editor cannot be used afterwards.
        for (Timeline group : groups) {
            for (Shape node : group.getNodes()) {
                node.detach();
            }

            group.dispose();
        }

        timeline = null;
        assets = null;

        groups.clear();

        model.dispose();
        Logger.log("Scene dispose", this);
    }

    /**
     * Counts one row per looped group plus every node, including the nodes of paused groups. With
     * a looped group of two nodes and an unlooped group of one node, it returns 1 + 2 + 1 = 4.
     */
    public int countItems() {
        int index = 0;

        for(Timeline group : groups) {
            if (group.isLooped()) {
                index++;
            }

            for (Shape node : group.getNodes()) {
                index++;
            }
        }

        return index;
	}

    @Override
    public void deleteSelectedShape() {
		// Acts only when a Shape is selected. The node is removed from its group and disposed.
		EditorItem item = getSelected();
		if (item instanceof Shape) {
			Shape node = (Shape)item;
			Timeline group = groupOf(node);
            group.removeNodeAndDispose(node);

            // A group left without nodes is disposed and dropped, so no empty group stays in the
            // list.
            if (group.disposeIfEmpty()) {
                groups.remove(group);
            }

            relayoutGroups();
            resetSelectionFlags();
            // Labels that pointed to the deleted node, if it was a mask, are cleared here.
            releaseUnusedNames();

			listener.onChange();
			listener.onSelect(null);
		}
    }

    @Override
    public void deleteSelectedGroup() {
		// Acts only when a group is selected. The group is disposed together with all its nodes,
		// and then the same relayout, selection and label cleanup as in deleteSelectedShape runs.
		EditorItem item = getSelected();
		if (item instanceof Timeline) {
			Timeline group = (Timeline)item;
			group.dispose();

            groups.remove(item);
            relayoutGroups();

            resetSelectionFlags();
            releaseUnusedNames();

			listener.onChange();
			listener.onSelect(null);
		}
    }

    @Override
    public void ungroupSelectedGroup() {
		// The item's position in groups is the point where every node gets its own new unlooped
		// group.
		EditorItem item = getSelected();
		if (item instanceof Timeline) {
            resetSelectionFlags();

            int index = getGroups().indexOf(item);
            com.badlogic.gdx.utils.Array<Shape> masked = new com.badlogic.gdx.utils.Array<Shape>();

            // Nodes are taken from the end, and each new group is inserted at the same index,
            // pushing the earlier ones up. Nodes [a, b, c] become groups [a], [b], [c] in their
            // original order.
            while(((Timeline)item).getNodes().size() > 0) {
                Shape node = ((Timeline)item).getNodes().get(((Timeline)item).getNodes().size() - 1);
                ((Timeline)item).removeNode(node, false);

                createGroup(node, index);
                masked.add(node);
            }

            ((Timeline)item).dispose();
            // The original group is emptied before it is disposed, so its nodes survive inside
            // their new groups.
            groups.remove(item);

            // masked holds every moved node. Only the masked ones have their links rebuilt, now
            // that each sits in its own group.
            for (Shape node : masked) {
                if (node.isMasked()) {
                    fixMasks(node);
                }
            }

            // A label on the old group no longer applies to anything once the group is gone.
            if (item.linked) {
                ((Timeline) item).clearLabel();
            }
		}

        // These notifications fire even when the selection was not a group and nothing changed.
        listener.onChange();
        listener.onSelect(null);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

	@Override
    public Palette getPalette() {
        // Adds one palette colour for the tint of every frame of every node in every group, then
        // names and sorts the palette.
        Palette palette = new Palette();

        for(Timeline track : groups) {
            for(Shape node : track.getNodes()) {
                for (SpriteFrame frame : node.getFrames()) {
                    PaletteColor colorObj = new PaletteColor(frame.tint);
                    palette.addColor(colorObj);
                }
            }
        }

        palette.setName("Current colors");
        palette.sortColors();
        return palette;
	}

    @Override
    public void groupSelectedShape() {
        EditorItem item = getSelected();

        // Acts only on a selected Shape. Its group is marked looped, which gives the group its own
        // row in the item list.
        if (item instanceof Shape) {
            Timeline group = groupOf(item);
            // Setting looped is what getItemAt, countItems and setItemList check to show the group
            // as a row of its own.
            group.setLooped(true);

            fixMasks(item);

            if (item.linked) {
                group.setLabel(item.label);
            }

            listener.onChange();
            listener.onSelect(item);
        }
    }

    @Override
    public void applyFrameToGroupShapes(SpriteFrame newFrame, int type) {
        EditorItem item = getSelected();
        // Calling this with nothing selected is treated as an error. A selected Shape is ignored.
        if (item == null) {
            throw new RuntimeException("No active item");
        }

        // Only a selected group passes the frame and type on to its nodes through syncNodeMasks.
        if (item instanceof Timeline) {
            Timeline group = (Timeline)item;
            group.syncNodeMasks(newFrame, type);
        }
    }

    @Override
    public void applyFrame(Frame newFrame) {
        EditorItem item = getSelected();
        if (item != null) {
            // The frame is cast according to the selected item's kind: a SpriteFrame is expected
            // for a Shape and a KeyFrame for a group. Any other pairing throws ClassCastException.
            if (item instanceof Shape) {
                Shape node = (Shape)item;
                node.applyChanges((SpriteFrame)newFrame);
            } else {
                Timeline group = (Timeline)item;
                group.updateFrame((KeyFrame)newFrame);
            }

            listener.onRefresh();
        }
    }

    public EditorItem getItemAt(int index) {
        // The bound is countItems, which also counts nodes of paused groups.
        if (index < 0 || index >= countItems()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        int listIndex = 0;

        // Same walk as setItemList. Groups [G0 unlooped {s}, G1 looped {a, b}] give index 0 = G1,
        // 1 = b, 2 = a and 3 = s.
        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);

            EditorItem item;

            if (group.isLooped()) {
                item = group;

                if (listIndex == index) {
                    return item;
                }

                listIndex++;
            }

            // A paused group hides its nodes, so they take no index.
            if (!group.isPaused()) {
                for(int j = group.getNodes().size() - 1; j >= 0; j--) {
                    item = group.getNodes().get(j);

                    if (listIndex == index) {
                        return item;
                    }

                    listIndex++;
                }
            }
        }

        return null;
    }

    public int indexOfSelected() {
        // Must follow the same walk as getItemAt so the index it returns refers to the same row.
        // Returns -1 when nothing is selected.
        int listIndex = 0;

        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);
            if (group.isLooped()){
                if (group.isSelected()) {
                    return listIndex;
                }
                listIndex++;
            }

            if (!group.isPaused()) {
                for (int j = group.getNodes().size() - 1; j >= 0; j--) {
                    Shape node = group.getNodes().get(j);

                    if (node.isSelected()) {
                        return listIndex;
                    }

                    listIndex++;
                }
            }
        }

        return -1;
    }

    public EditorItem getSelected() {
        // Walks groups from first to last, the opposite of the list order, and returns the first
        // selected item.
        for (Timeline group : groups) {
            if (group.isSelected()) {
                return group;
            }

            for (Shape node : group.getNodes()) {
                if (node.isSelected()) {
                    return node;
                }
            }
        }

        return null;
	}

    @Override
    public void deselectAll() {
        Logger.log("deselect");
        resetSelectionFlags();
        listener.onChange();
    }

    /**
     * Clears the selection flag on every group and node.
     */
    private void resetSelectionFlags() {
        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);

            // Selected items are made visible before every group and node has setSelected(false)
            // applied.
            if (group.isSelected()) {
                group.setVisible(true);
            }

            group.setSelected(false);

            for(int j = group.getNodes().size() - 1; j >= 0; j--) {
                Shape node = group.getNodes().get(j);

                if (node.isSelected()) {
                    node.setVisible(true);
                }

                node.setSelected(false);
            }
        }
    }

    @Override
    public void copyFrameToFollowing() {
        // Delegates to the selected item, then asks the listener to refresh. Nothing happens when
        // no item is selected.
        EditorItem item = getSelected();
        if (item != null) {
            item.copyFrameToFollowing();
            listener.onRefresh();
        }
    }

	@Override
    public void setMasked(boolean masked) {
		EditorItem item = getSelected();
        if (item != null) {
			if (item instanceof Shape) {
                Shape node = (Shape)item;
                String shape = node.shapeName;

				// Unmasking removes this shape's name from every label: both group labels and
				// linked node labels that equal it are cleared.
				if (!masked) {
					for (Timeline group : groups) {
                        // Group labels are compared by equals here. The check does not look at the
                        // group's linked flag.
                        if (group.label != "" && group.label.equals(shape)) {
                            group.clearLabel();
                        }

						for (Shape node2 : group.getNodes()) {
                            if (node2.linked && node2.label.equals(shape)) {
                                node2.clearLabel();
                            }
						}
					}
				}

				groupOf(item);
                node.setMask(masked);

				listener.onSelect(item);
			}
        }
    }

    @Override
    public void reportSelection() {
		EditorItem item = getSelected();
		if (item != null) {
	        listener.onSelect(item);
		}
    }

    @Override
    public void toggleItem(int index) {
        setActive(index, true);
    }

    public void setActive(int index, boolean fireEvent) {
        Logger.log("setActive", index);
        // The state is read before resetting, so activating the row that is already selected
        // toggles it off.
        boolean selected = getItemAt(index).isSelected();
        resetSelectionFlags();
        getItemAt(index).setSelected(!selected);
        getItemAt(index).setVisible(true);

        // With fireEvent false, selection changes silently, for callers that notify on their own.
        if (fireEvent) {
            listener.onChange();
            listener.onSelect(getItemAt(index));
        }
    }

	private void activate(EditorItem item) {
        // Acts only when the item is not yet selected, so pickAt handles the already-selected case
        // itself by deselecting.
        if (!item.isSelected()) {
			resetSelectionFlags();
            item.setSelected(true);
            item.setVisible(true);

            listener.onChange();
            listener.onSelect(item);
        }
    }

    public com.badlogic.gdx.utils.Array<Integer> getCollapsedGroups() {
        com.badlogic.gdx.utils.Array<Integer> groups2 = new com.badlogic.gdx.utils.Array<Integer>();

        // Records positions in groups, not list rows, from last to first. Paused groups at 0 and 2
        // give [2, 0].
        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);

            if (group.isPaused()) {
                groups2.add(i);
            }
        }

        return groups2;
    }

    public void setCollapsedGroups(com.badlogic.gdx.utils.Array<Integer> groups2) {
        Logger.log("arr", groups2);

        // Only sets paused on the listed groups and never clears it on others. Each index must be
        // valid for the current groups, or get throws.
        for(int i = 0; i < groups2.size; i++) {
            int index = groups2.get(i);

            Timeline group = groups.get(index);
            Logger.log("setCollapsed", i);
            group.setPaused(true);
        }
    }

    @Override
    public void setCollapsed(boolean collapsed) {
		EditorItem item = getSelected();

        // Only a selected group can be paused. Any other selection leaves everything unchanged and
        // sends no event.
        if (!(item instanceof Timeline)) {
            return;
        }

        Timeline group = (Timeline)item;
        group.setPaused(collapsed);
        listener.onChange();
    }

	// Duplicates the selected group; returns 2 when the item limit is reached, 3 otherwise.
	@Override
    public int duplicateSelectedGroup() {
		EditorItem item = getSelected();

        if (!(item instanceof Timeline)) {
            return 3;
        }

        Timeline group = (Timeline)item;

        int freeIndex = getGroupCount();
        // Room is needed for the new group and all its nodes: with 90 groups and a group of five
        // nodes, 90 + 5 + 1 = 96 > 95, so it returns 2.
        if (freeIndex + group.getNodes().size() + 1 > MAX_ITEMS) {
            return 2;
        }

        // Each new group and node takes the next AppState.nextId value as its id.
        Timeline newGroup = new Timeline(AppState.nextId++, timeline);
        newGroup.setLooped(true);

        // Key frames are copied one by one together with their visibility flag.
        for(int i = 0; i < group.getFrames().size(); i++) {
            KeyFrame frame = group.getFrames().get(i).copyWithVisible();
            newGroup.addFrame(frame, group.getFrames().get(i).visible);
        }

        for(Shape node : group.getNodes()) {
            // Each node gets a fresh Shape of the same type.
            Shape newNode = new Shape(node.getType(), AppState.nextId++, 2, timeline, null);
            // For type 14 the curve points and texture name are copied as well. Every type gets
            // its frames in the loop below.
            if (node.getType() == 14) {
                newNode.setShapeData(new CurvePath(node.getShapeData().toPointArray()));
                newNode.setTextureName(node.getTextureName());
            }

            newGroup.addNode(newNode);

            for(int i = 0; i < node.getFrames().size(); i++) {
                SpriteFrame frame1 = node.getFrames().get(i);
                SpriteFrame frame2 = frame1.copyFull();
                newNode.addFrame(frame2, frame1.visible);
            }

            if (node.isMasked()) {
                newNode.setMask(true);
            }
        }

        // Copies are added in the source's order, so node positions match. copyLinks uses these
        // positions to point the copy's links at the copies rather than the originals.
        if (!newGroup.linked) {
            copyLinks(newGroup, group);
        }

        // The copy goes right after the source in groups, so it appears directly above it in the
        // item list.
        groups.add(getGroups().indexOf(item) + 1, newGroup);

        attachGroupToLayer(newGroup);
        relayoutGroups();

        resetSelectionFlags();

        newGroup.setSelected(true);
        newGroup.setVisible(true);

        // The copy is linked to a mask or a linked run according to the groups now around it.
        fixMasks(newGroup);
        listener.onChange();
        listener.onSelect(newGroup);

        return 3;
    }

    private void copyLinks(Timeline dstGroup, Timeline srcGroup) {
        // For each linked source node, finds the position of the source node whose shapeName
        // equals its label. The copy at the linked node's position then takes the shapeName of the
        // copy at that position.
        for(int i = 0; i < srcGroup.getNodes().size(); i++) {
            if (srcGroup.getNodes().get(i).linked) {
                // Example: source nodes [m named "A", n labelled "A"] give index 0, so the copy of
                // n is labelled with the copy of m's shapeName.
                int index = indexOfItem(srcGroup, srcGroup.getNodes().get(i).label);
                if (index != -1) {
                    dstGroup.getNodes().get(i).setLabel(dstGroup.getNodes().get(index).shapeName);
                }
            }
        }
    }

    /**
     * Returns the first node position whose shapeName equals token, or -1.
     */
    private int indexOfItem(Timeline group, String token) {
        for(int i = 0; i < group.getNodes().size(); i++) {
            if (group.getNodes().get(i).shapeName.equals(token)) {
                return i;
            }
        }

        return -1;
    }

    // Duplicates the selected node; returns 1 or 2 when a limit is reached, 3 otherwise.
    @Override
    public int duplicateSelectedShape() {
	    EditorItem item = getSelected();

        if (!(item instanceof Shape)) {
            return 3;
        }

        Shape node = (Shape)item;

        Timeline group;
        Shape newNode;
        int offset;

        // Inside a looped group, the copy joins the same group right after the original. Otherwise
        // it gets a new unlooped group of its own.
        if (groupOf(node).isLooped()) {
            group = groupOf(node);

            // Code 1 means the group already holds MAX_ITEMS nodes.
            if (group.getNodes().size() >= MAX_ITEMS) {
                return 1;
            }

            newNode = new Shape(node.getType(), AppState.nextId++, 2, timeline, null);
            if (node.getType() == 14) {
                newNode.setShapeData(new CurvePath(node.getShapeData().toPointArray()));
                newNode.setTextureName(((Shape)item).getTextureName());
            }
            offset = group.getNodes().indexOf(item) + 1;
        } else {
            // Code 2 means the scene already holds MAX_ITEMS groups.
            if (getGroupCount() >= MAX_ITEMS) {
                return 2;
            }

            group = new Timeline(AppState.nextId++, timeline);
            group.setLooped(false);

            // The new unlooped group receives default key frames, and the node's frames are copied
            // after insertion.
            newNode = new Shape(node.getType(), AppState.nextId++, 0, timeline, null);
            if (node.getType() == 14) {
                newNode.setShapeData(new CurvePath(node.getShapeData().toPointArray()));
                newNode.setTextureName(((Shape)item).getTextureName());
            }

            addDefaultKeyFrames(group);
            offset = -1;
        }

        group.insertNode(newNode, offset);

        for(int i = 0; i < node.getFrames().size(); i++) {
            SpriteFrame frame1 = node.getFrames().get(i);
            SpriteFrame frame2 = frame1.copyFull();
            newNode.addFrame(frame2, frame1.visible);
        }

        // Only a newly created group needs adding to groups. It goes right after the original's
        // group, just above it in the item list.
        if (!group.isLooped()) {
            groups.add(getGroups().indexOf(groupOf(item)) + 1, group);
            attachGroupToLayer(group);
        }

        relayoutGroups();

        resetSelectionFlags();

        newNode.setSelected(true);
        newNode.setVisible(true);

        fixMasks(newNode);

        listener.onChange();
        listener.onSelect(newNode);

        return 3;
	}

    private void addDefaultKeyFrames(Timeline group) {
        // Each default key frame is added with the visibility flag true.
        KeyFrame[] keyFrames = timeline.createDefaultKeyFrames();
        for(int i = 0; i < keyFrames.length; i++) {
            group.addFrame(keyFrames[i], true);
        }
    }

    // Moves an item in the list; returns 0 when nothing moved, 1 or 2 when a limit is reached, 3 otherwise.
    @Override
    public int moveItem(int from, int to) {
        Logger.log("moveItem");
        int response;

        // Dropping an item onto itself links it to the masked shape directly above it in the item
        // list, unless it is already linked to that mask.
        if (from == to) {
            if (from > 0) {
                EditorItem item0 = getItemAt(from - 1);
                EditorItem item1 = getItemAt(from);

                // item0 is the row above item1. Both are read by list index, before anything
                // changes.
                if (item0 instanceof Shape) {
                    if (((Shape)item0).isMasked() && (!item1.linked || !item1.label.equals(((Shape)item0).shapeName))) {
                        Timeline group0 = groupOf(item0);
                        indexInGroup(item0);

                        if (item1 instanceof Shape) {
                            Timeline group1 = groupOf(item1);

                            // The label goes on item1's group when that group is unlooped or holds
                            // a single node, so the whole single-item group follows the mask.
                            // Otherwise it goes on the node itself.
                            if (!group0.isLooped() || group0 == group1) {
                                if (!group1.isLooped() || group1.getNodes().size() == 1) {
                                    group1.setLabel(((Shape)item0).shapeName);
                                } else {
                                    item1.setLabel(((Shape)item0).shapeName);
                                }
                            } else {
                                item1.setLabel(((Shape)item0).shapeName);
                            }
                        } else {
                            item1.setLabel(((Shape)item0).shapeName);
                        }

                        resetSelectionFlags();
                        item1.setSelected(true);
                        item1.setVisible(true);

                        listener.onChange();
                        listener.onSelect(item1);
                    }
                }
            }

            return 0;
        }

        EditorItem item0 = getItemAt(from);
        EditorItem item1 = getItemAt(to);

        Timeline group0 = groupOf(item0);
        Timeline group1 = groupOf(item1);

        // A target group already over the limit rejects the move before anything is changed.
        if (group1 != null && group1.getNodes().size() > MAX_ITEMS) {
            return 1;
        }

        // groupIndex1 is the target's position in groups when the target is a group row, and
        // groupIndex2 is the position of the target node's group. Both are taken before any
        // removal.
        int groupIndex1 = (item1 instanceof Timeline) ? groups.indexOf(item1) : -1;
        int groupIndex2 = groups.indexOf(group1);

        if (item0 instanceof Shape) {
            // index1 keeps the shape's old position so it can be put back if a limit rejects the
            // move.
            int index1 = group0.getNodes().indexOf((Shape)item0);
            group0.removeNodeAndDispose((Shape) item0);

            // Read after the removal, so within the same group the target's position already
            // reflects the gap left by the moved shape.
            int index2 = indexInGroup(item1);

            // A smaller target index means moving up the item list, which is later in groups or
            // nodes.
            if (from > to) {
                // Dropped on a group row, the shape gets its own group right after that group,
                // just above it in the list.
                if (item1 instanceof Timeline) {
                    if (getGroups().size() >= MAX_ITEMS) {
                        response = 2;
                    } else {
                        createGroup((Shape) item0, groupIndex1 + 1);
                        response = 3;
                    }
                } else if (!group1.isLooped()){
                    if (getGroups().size() >= MAX_ITEMS) {
                        response = 2;
                    } else {
                        createGroup((Shape) item0, groupIndex2 + 1);
                        response = 3;
                    }
                } else {
                    group1.insertNodeAt((Shape)item0, index2 + 1);
                    response = 3;
                }
            } else {
                // Moving down onto an expanded group row puts the shape inside that group, passing
                // -1 as the position. A paused group gets a new group before it instead.
                if (item1 instanceof Timeline) {
                    if (!((Timeline)item1).isPaused()){
                        if (((Timeline)item1).getNodes().size() >= MAX_ITEMS) {
                            response = 1;
                        } else {
                            ((Timeline)item1).insertNodeAt((Shape) item0, -1);
                            response = 3;
                        }
                    } else {
                        // Code 2 is returned wherever a new group would exceed MAX_ITEMS groups.
                        if (getGroups().size() >= MAX_ITEMS) {
                            response = 2;
                        } else {
                            createGroup((Shape) item0, groupIndex1);
                            response = 3;
                        }
                    }
                } else if (!group1.isLooped()) {
                    // Below a node of an unlooped group, or below the first node of a looped
                    // group, the shape gets its own group at the target group's index. Otherwise
                    // it goes into the target's group at the target's position.
                    if (getGroups().size() >= MAX_ITEMS) {
                        response = 2;
                    } else {
                        createGroup((Shape) item0, groupIndex2);
                        response = 3;
                    }
                } else if (index2 == 0) {
                    if (getGroups().size() >= MAX_ITEMS) {
                        response = 2;
                    } else {
                        createGroup((Shape) item0, groupIndex2);
                        response = 3;
                    }
                } else {
                    group1.insertNodeAt((Shape)item0, index2);
                    response = 3;
                }
            }

            // On codes 1 and 2 the shape returns to its old position, so a rejected move changes
            // nothing in the order.
            if (response == 2 || response == 1) {
                group0.insertNodeAt((Shape) item0, index1);
            }

            // Moving the last node out of a group leaves it empty, so that group is disposed and
            // removed.
            if (group0.disposeIfEmpty()) {
                groups.remove(group0);
            }

            relayoutGroups();
        } else {
            // For a target node, the group destination comes from the target node's group, one
            // lower when that group is looped. Indices are from before the removal: with groups
            // [G0, G1, G2], moving G0 onto G2 removes it and inserts at 2, giving [G1, G2, G0].
            if (from > to) {
                if (!(item1 instanceof Timeline)) {
                    if (!group1.isLooped()) {
                        groupIndex1 = groupIndex2;
                    } else {
                        groupIndex1 = groupIndex2 - 1;
                    }
                }
                // A moved group loses its label, since its link depended on its old neighbours.
                // fixMasks below may link it again.
                if (((Timeline)item0).linked){
                    ((Timeline)item0).clearLabel();
                }
                // Moving down with groups [G0, G1, G2], dropping G2 on G0 inserts at 0, giving
                // [G2, G0, G1].
                groups.remove(item0);
                groups.add(groupIndex1, ((Timeline)item0));
                relayoutGroups();
                response = 3;
            } else {
                if (!(item1 instanceof Timeline)) {
                    groupIndex1 = groupIndex2;
                }
                if (((Timeline)item0).linked){
                    ((Timeline)item0).clearLabel();
                }
                groups.remove(item0);
                groups.add(groupIndex1, ((Timeline)item0));
                relayoutGroups();
                response = 3;
            }
        }

        // The moved item ends up selected even when the move was rejected, and its links follow
        // its new neighbours.
        resetSelectionFlags();
        item0.setSelected(true);
        item0.setVisible(true);

        fixMasks(item0);

        listener.onChange();
        listener.onSelect(item0);

        Logger.log("moveItem end");

        return response;
    }

    /**
     * Links an item from its neighbours. If the item right after it in order, directly above it in
     * the list, is a mask, it takes that mask's name. If both neighbours carry the same label, it
     * joins their run. A masked shape then gathers its followers.
     */
    private void fixMasks(EditorItem item) {
        EditorItem next = null;
        EditorItem prev = null;

        Timeline group = groupOf(item);
        // groupOf returns null for a group, so a group is located directly, while a shape is
        // located through the group that owns it.
        int groupIndex = getGroups().indexOf((item instanceof Shape) ? group : item);
        int nodeIndex = indexInGroup(item);

        if (item instanceof Shape) {
            // A shape in an unlooped group compares neighbouring groups, and the label goes on its
            // group.
            if (!group.isLooped()) {
                if (groupIndex < getGroups().size() - 1) {
                    next = getGroups().get(groupIndex + 1);
                }

                if (groupIndex > 0) {
                    prev = getGroups().get(groupIndex - 1);
                }

                // Only the first node of the next group is checked for a mask.
                if (next != null && ((Shape)((Timeline)next).getNodes().get(0)).isMasked()) {
                    group.setLabel(((Shape)((Timeline)next).getNodes().get(0)).shapeName);
                } else if (next != null && next.linked && prev != null && prev.linked && next.label.equals(prev.label)) {
                    group.setLabel(prev.label);
                }
            } else {
                // A shape inside a looped group compares its sibling nodes instead.
                if (nodeIndex < group.getNodes().size() - 1) {
                    next = group.getNodes().get(nodeIndex + 1);
                }

                if (nodeIndex > 0) {
                    prev = group.getNodes().get(nodeIndex - 1);
                }

                // Example: siblings [x, s, m] with m masked give s m's shapeName. With no mask
                // above, s inherits a label only when x and m share it.
                if (next != null && ((Shape)next).isMasked()) {
                    item.setLabel(((Shape)next).shapeName);
                } else if (next != null && next.linked && prev != null && prev.linked && next.label.equals(prev.label)) {
                    item.setLabel(prev.label);
                }
            }
        } else {
            // A group compares neighbouring groups in the same way as a shape in an unlooped
            // group, labelling the group itself.
            if (groupIndex < getGroups().size() - 1) {
                next = getGroups().get(groupIndex + 1);
            }
            if (groupIndex > 0) {
                prev = getGroups().get(groupIndex - 1);
            }
            if (next != null && ((Shape)((Timeline)next).getNodes().get(0)).isMasked()) {
                item.setLabel(((Shape)((Timeline)next).getNodes().get(0)).shapeName);
            } else if (next != null && next.linked && prev != null && prev.linked && next.label.equals(prev.label)) {
                item.setLabel(prev.label);
            }
        }

        // Only a masked shape needs its linked items moved next to it.
        if (item instanceof Shape) {
            if (((Shape)item).isMasked()) {
                refreshMasked((Shape)item);
            }
        }
    }

    /**
     * Pulls every item labelled with this mask's name out of its place and reinserts it directly
     * below the mask: before it in groups, or before it among the nodes of a looped group. Empty
     * groups are then removed.
     */
    private void refreshMasked(Shape node) {
        String shape = node.shapeName;
        Logger.log("dragMasked");

        Timeline activeGroup = groupOf(node);
        com.badlogic.gdx.utils.Array<EditorItem> masked = new com.badlogic.gdx.utils.Array<EditorItem>();

        // i is decreased after a removal so the group that slides into slot i is not skipped.
        for (int i = 0; i < groups.size(); i++) {
            Timeline group = groups.get(i);

            // A whole group linked to the mask is handled as one piece. The mask's own group only
            // has its label reset.
            if (group.linked && group.label.equals(shape)) {
                if (activeGroup == group) {
                    group.resetLabel(true);
                }

                // When the mask sits in a looped group, linked groups give up their nodes, other
                // than the mask itself, to be inserted individually. Otherwise the whole group is
                // moved.
                if (activeGroup.isLooped()) {
                    int j = 0;
                    // j advances only when nothing was removed, because a removal shifts the next
                    // node into slot j. The do-while reads node 0, so every group must hold at
                    // least one node.
                    do {
                        Shape other = group.getNodes().get(j);
                        if (other != node) {
                            group.removeNodeAndDispose(other);
                            masked.add(other);
                        } else {
                            j++;
                        }
                    } while (group.getNodes().size() > j);
                } else {
                    groups.remove(group);
                    masked.add(group);
                    i--;
                }
            } else {
                // In other groups, only nodes linked to this mask are removed.
                int j = 0;
                do {
                    Shape other = group.getNodes().get(j);

                    if (other.linked && other.label.equals(shape)) {
                        group.removeNodeAndDispose(other);
                        masked.add(other);
                    } else {
                        j++;
                    }
                } while (group.getNodes().size() > j);
            }
        }

        // Positions are taken after the removals, so they point to the mask's current place.
        int groupIndex = getGroups().indexOf(activeGroup);
        int nodeIndex = indexInGroup(node);

        // Inserting in reverse at one fixed index keeps the collected order: [x, y, z] inserted as
        // z, then y, then x ends as [x, y, z].
        for(int i = masked.size - 1; i >= 0; i--) {
            EditorItem item = masked.get(i);
            item.setLabel(shape);
            if (!activeGroup.isLooped()) {
                if (item instanceof Shape) {
                    createGroup((Shape) item, groupIndex).setLabel(shape);
                } else {
                    groups.add(groupIndex, (Timeline)item);
                }
            } else if (item instanceof Shape) {
                activeGroup.insertNodeAt((Shape) item, nodeIndex);
            } else {
                // Groups are collected only when the active group is not looped, so the collection
                // above never leads here.
                Logger.log("WTF! WTF! WTF! WTF! WTF! WTF!");
            }
        }
        Logger.log("maskedList", masked.size);

        // Groups emptied by the removals are disposed and dropped, and i is decreased after each
        // removal.
        for(int i = 0; i < groups.size(); i++) {
            if (groups.get(i).disposeIfEmpty()) {
                groups.remove(i);
                i--;
            }
        }

        relayoutGroups();
    }

	@Override
    public void addShape(int type) {
        // Adds a shape of the given type with no curve data, placed like any inserted item.
        insertItem(type, null);
    }

    public void finishIconCapture() {
        // Must follow startIconCapture: it ends the capture, restores the main layer's scale and
        // removes the one capture node.
        captureName = null;
        mainLayer.scale.set(new Vector3(1, 1, 1));
        captureLayer.removeChild(captureLayer.getChild(0));

        invalidate();
    }

    public void startIconCapture() {
        // Scaling the main layer to zero keeps scene shapes out of the drawing while the icon is
        // captured.
        mainLayer.scale.set(new Vector3(0, 0, 0));

        // A type 14 shape with seed -1 that belongs to no group. It is never placed in groups, so
        // no editor operation reaches it.
        Shape node = new Shape(14, -1L, 0, null, null);

        // The first pending name is taken off assets.bezierNames.
        captureName = assets.bezierNames.remove(0);
        node.setTextureName(captureName);
        com.badlogic.gdx.graphics.g3d.model.Node capture = node.createShape(-1);
        captureLayer.addChild(capture);
        invalidate();

        // The capture layer's transforms are computed so the bounding box reflects the new node.
        captureLayer.calculateTransforms(true);

        com.badlogic.gdx.math.collision.BoundingBox bounds = new com.badlogic.gdx.math.collision.BoundingBox();
        captureLayer.calculateBoundingBox(bounds);
        // The listener receives the bounds of the captured shape alone.
        listener.onCaptureBounds(bounds);
    }

    public void setShapeData(long seed, CurvePath shapeData) {
        // Replaces curve data on the node with the given seed. break stops at the first match in
        // each group, but the search goes on in the other groups.
        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);

            for(int j = group.getNodes().size() - 1; j >= 0; j--) {
                Shape node = group.getNodes().get(j);

                if (node.getSeed() == seed) {
                    group.replaceShapeData(node, shapeData);
                    break;
                }
            }
        }
    }

    /**
     * Creates a one-shape unlooped group with default key frames and default shape frames. It goes
     * right after the selected item's group, directly above it in the list, or at the end when
     * nothing is selected.
     */
    public void insertItem(int type, CurvePath shapeData) {
        EditorItem active = getSelected();

        // With no selection, offset is the current size, so the new group goes last and appears on
        // top of the list.
        int offset = groups.size();
        String token = "";

        if (active != null) {
            if (active instanceof Shape) {
                offset = groups.indexOf(groupOf(active)) + 1;
            } else {
                offset = groups.indexOf(active) + 1;
            }
            // token is the selected item's label, used below to keep a new item inside the
            // selection's linked run.
            if (active.linked) {
                token = active.label;
            }
        }

        Timeline group = new Timeline(AppState.nextId++, timeline);
        group.setLooped(false);

        Shape node = new Shape(type, AppState.nextId++, 0, timeline, shapeData);
        group.addNode(node);

        addDefaultKeyFrames(group);

        SpriteFrame[] frames = timeline.createDefaultShapeFrames(type);
        for(int i = 0; i < frames.length; i++) {
            SpriteFrame frame = frames[i];
            node.addFrame(frame, true);
        }

        groups.add(offset, group);
        attachGroupToLayer(group);
        relayoutGroups();

        resetSelectionFlags();

        node.setSelected(true);
        node.setVisible(true);

        // The new group takes token as its label when the group just below it carries that label
        // or starts with the mask of that name. An empty token is never applied.
        if (offset > 0) {
            Timeline prevGroup = groups.get(offset - 1);
            if ((prevGroup.linked && prevGroup.label.equals(token)) ||
                ((prevGroup.getNodes().get(0).isMasked()) && prevGroup.getNodes().get(0).shapeName.equals(token))) {
                if (!token.equals("")) {
                    group.setLabel(token);
                }
            }
        }

        listener.onChange();
        listener.onSelect(node);
    }

    /**
     * Wraps an existing node in a new unlooped group with default key frames at the given index,
     * without touching the node's frames. The group is returned so callers can label it.
     */
    private Timeline createGroup(Shape node, int index) {
        Timeline group = new Timeline(AppState.nextId++, timeline);
        group.setLooped(false);

        group.insertNodeAt(node, 0);
        addDefaultKeyFrames(group);

        groups.add(index, group);
        attachGroupToLayer(group);
        relayoutGroups();

        return group;
    }

    /**
     * Position of a node within whichever group owns it, or -1 for groups and unattached shapes.
     */
    private int indexInGroup(EditorItem node) {
        if (node instanceof Shape) {
            for(Timeline group : groups) {
                for(int i = 0; i < group.getNodes().size(); i++) {
                    if (group.getNodes().get(i) == node) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

	/**
	 * Finds the group owning a shape. Returns null for a group or for a shape found in no group,
	 * so callers locate groups through getGroups().indexOf.
	 */
	public Timeline groupOf(EditorItem node) {
        if (node instanceof Shape) {
            for(Timeline group : groups) {
                for(Shape node2 : group.getNodes()) {
                    if (node2 == node) {
                        return group;
                    }
                }
            }
        }

        return null;
    }

    private ArrayList<Timeline> getGroups() {
        return groups;
    }

    @Override
    public void setItemList(ItemList itemList) {
        // Builds rows in the same order as getItemAt and indexOfSelected, so row positions match
        // list indices.
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for(int i = groups.size() - 1; i >= 0; i--) {
            Timeline group = groups.get(i);

            if (group.isLooped()) {
                ListItem item = new ListItem();

                item.selected = group.isSelected();
                item.collapsed = group.isPaused();
                item.id = group.getId();
                item.layer = group.getLayer();
                item.type = group.getType();
                item.changed = group.isStateChanged();
                item.linked = group.linked;
                // Group rows are never masked. Only nodes report a mask.
                item.masked = false;
                items.add(item);
            }

            // Nodes of a paused group get no rows.
            if (!group.isPaused()) {
                for (int j = group.getNodes().size() - 1; j >= 0; j--) {
                    Shape node = group.getNodes().get(j);

                    ListItem item = new ListItem();
                    item.selected = node.isSelected();
                    item.id = node.getSeed();
                    item.layer = node.getLayer();
                    item.type = node.getType();
                    item.changed = node.isChanged();
                    item.textureName = node.getTextureName();
                    item.linked = node.linked;
                    item.masked = node.isMasked();
                    items.add(item);
                }
            }
        }

        itemList.setItems(items);
    }

    /**
     * Encodes groups in their stored order, not list order, so loadFrom restores the same draw
     * order.
     */
    public int serialize(FlatBufferBuilder builder) {
        int[] tracks = new int[groups.size()];

        for(int i = 0; i < groups.size(); i++) {
            tracks[i] = groups.get(i).encode(builder);
        }

        // Every track table and the vector are built before startTracks, because FlatBuffers
        // cannot build a child object while a table is open.
        int vectorOffset = Tracks.createTracksVector(builder, tracks);

        Tracks.startTracks(builder);
        Tracks.addTracks(builder, vectorOffset);

        // Returns the offset of the Tracks table. The caller finishes the buffer.
        return Tracks.endTracks(builder);
    }

    /**
     * Rebuilds groups from the tracks, giving each group a new id. Labels are settled only after
     * every track is loaded, since a mask may come later than the items linked to it.
     */
    public void loadFrom(Tracks tracks, boolean forceShadow) {
        int length = tracks.tracksLength();

        groups.clear();

        // Each loaded group gets a new id from AppState.nextId.
        for(int i = 0; i < length; i++) {
            Sequence track = tracks.tracks(i);

            Timeline group = new Timeline(AppState.nextId++, timeline);
            group.load(track, forceShadow);
            groups.add(group);
            attachGroupToLayer(group);

            boolean repeat = track.isLinked();
            String label = track.getLabel();

            // A linked track's stored label goes into overlayName first, so resolveNames can map
            // it to the loaded mask's name.
            if (repeat) {
                group.setOverlayName(label);
            }
        }

        resolveNames();

        // Draw order is not laid out again while fileCorrupted is set.
        if (!AppState.fileCorrupted) {
            relayoutGroups();
        }
    }

    /**
     * Maps the mask names stored in the file to the masks' current shape names and relabels linked
     * items to match.
     */
    private void resolveNames() {
        for (Timeline group : groups) {
            for (int j = 0; j < group.getNodes().size(); j++) {
                Shape node = group.getNodes().get(j);
                // setMask(true) is applied again to every masked node after loading.
                if (node.isMasked()) {
                    node.setMask(true);
                }
            }
        }

        // Pairs of (stored mask name, current shape name)
        com.badlogic.gdx.utils.Array<String> names = new com.badlogic.gdx.utils.Array<String>();

        for (Timeline group : groups) {
            for(int j = 0; j < group.getNodes().size(); j++) {
                Shape node = group.getNodes().get(j);

                if (node.isMasked()) {
                    // Example: a mask stored as "old" whose shape is now "new" adds [old, new]. A
                    // linked group with overlayName "old" then gets the label "new".
                    names.add(node.maskName);
                    names.add(node.shapeName);
                }
            }
        }

        // With no masks at all, labels are left as loaded.
        if (names.size == 0) {
            return;
        }

        // A linked group is relabelled as a whole, and its nodes are not checked. In unlinked
        // groups, each linked node is relabelled.
        for (Timeline group : groups) {
            if (group.linked) {
                group.setLabel(lookupName(names, group.overlayName));
            } else {
                for (int j = 0; j < group.getNodes().size(); j++) {
                    Shape node = group.getNodes().get(j);

                    if (node.linked) {
                        node.setLabel(lookupName(names, node.overlayName));
                    }
                }
            }
        }
    }

    /**
     * Scans only the even slots, the stored names, and returns the paired current name. Returns ""
     * when nothing matches.
     */
    private String lookupName(com.badlogic.gdx.utils.Array<String> names2, String text) {
        for(int i = 0; i < names2.size; i += 2) {
            if (names2.get(i).equals(text)) {
                return names2.get(i + 1);
            }
        }

        return "";
    }

    /**
     * Null when no capture is in progress.
     */
    public String getCaptureName() {
        return captureName;
    }
}
