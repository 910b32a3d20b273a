/*
 * Drives playback along a row of keyframe segments and holds their settings. Each index has a
 * duration and a stop flag. A run started by moveBy goes from the current index to the next
 * flagged one. update adds elapsed time, turns it into a fractional index through indexAtDistance
 * and has the SceneEditor render that position. The editing methods change the segment count,
 * flags and durations and report changes to the Listener. serialize and readFrom carry this state
 * to and from an Options table, and setView must be called before playback or editing.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.model2.Settings;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.schema.Options;

import java.util.ArrayList;

public class Timeline2{

    /**
     * onKeyframeLimitReached fires only when addSegment is refused at the cap of 15 segments.
     */
    public interface Listener {
        void onRefresh();
        /**
         * Fires, together with onRefresh, when segments are added or removed and when jumpTo sets
         * the index.
         */
        void onStructureChanged();
        void onSeek();
        void onKeyframeLimitReached();
    }

    private Listener listener;
    /**
     * Used without a null check by update, seek, jumpTo, addSegment and removeLastSegment.
     */
    private SceneEditor view;

    /**
     * addSegment and removeLastSegment keep this between 1 and 15, and they and reset keep
     * durations and flags at one entry per segment.
     */
    public int segmentCount = 1;
    /**
     * Records whether the last setDuration applied one value to every segment. readFrom recomputes
     * it from the loaded durations.
     */
    public boolean uniform;
    public int currentIndex = 0;
    /**
     * Total time of the run in progress, set by moveBy from currentRunLength. update ends the run
     * once elapsed reaches it.
     */
    public float segmentLength = 0;
    public ArrayList<Float> durations = new ArrayList<>();
    /**
     * Time spent in the current run, set back to 0 on arrival.
     */
    private float elapsed = 0;
    /**
     * Set by update while idle or when a run ends with nothing queued, and cleared on each update
     * while moving.
     */
    public boolean finished = false;
    private boolean started = false;
    /**
     * A true entry marks an index where a run stops. toggleSegment leaves the first and last
     * entries alone, and removeLastSegment sets the new last one.
     */
    public ArrayList<Boolean> flags = new ArrayList<>();

    /**
     * backAndForth lets runs go either way within range, instead of always forward with a wrap.
     * With closed, arriving at the last index lands on 0.
     */
    private boolean backAndForth = false, closed = false;

    /**
     * 0 while idle; otherwise its sign picks a forward or backward run.
     */
    private int direction;
    private boolean dirty;

    /**
     * Starts with one segment lasting 1, idle and uniform, with its only flag set.
     */
    public Timeline2(){
        direction = 0;
        uniform = true;
        dirty = false;
        durations.add(1f);
        flags.add(true);
    }

    /**
     * Leaves direction, elapsed, queuedMove, closed, backAndForth and uniform unchanged.
     */
    public void reset() {
        currentIndex = 0;
        segmentCount = 1;
        // Back to the constructor's single entry each, in step with segmentCount.
        durations.clear();
        durations.add(1f);
        flags.clear();
        flags.add(true);
    }

    /**
     * Assigns the list objects themselves, not copies, so later edits to these lists show through
     * out.flags and out.durations.
     */
    public void writeSettings(Settings out) {
        out.closed = closed;
        out.backAndForth = backAndForth;
        out.currentIndex = currentIndex;
        out.segmentCount = segmentCount;
        out.flags = flags;
        out.durations = durations;
        out.uniform = uniform;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Latest direction asked for during a run, or 0 for none. Each new request overwrites the
     * last, and update starts the one left when the run arrives.
     */
    private int queuedMove;

    /**
     * Returns true only when a move starts now. During a move the direction is queued and false is
     * returned. When going back and forth, an out-of-range target is refused and nothing is queued.
     */
    public boolean moveBy(int dir){
        boolean moved = false;
        if(direction == 0){
            if(backAndForth) {//the requested direction is used if the target stays in range
                // For example, with 4 segments at index 3, dir 1 targets 4 and is refused.
                if (currentIndex + dir >= segmentCount || currentIndex + dir < 0) {
                    return false;
                }
                direction = dir;
            }
            else{//otherwise always go forward
                // dir is ignored here. Forward from the last index, findNextIndex wraps to 0.
                direction = 1;
            }
            segmentLength = currentRunLength();
            moved = true;
        }
        else{
            queuedMove = dir;
        }
        return moved;
    }

    /**
     * Forward from the last index this returns 0; from any other index, the first flagged index
     * after it, or else the last index. Backward, it returns the nearest flagged index below, or
     * else the last index. With flags [T, F, T, T], forward from index 0 gives 2.
     */
    private int findNextIndex() {
        if(direction > 0){
            //find next active
            if(currentIndex == segmentCount - 1 ){
                return 0;
            }
            for (int i = currentIndex + 1; i < segmentCount; i++) {
                if (flags.get(i)) {
                    return i;
                }
            }
        }
        else{
            for(int i = currentIndex - 1; i >= 0; i--){
                if(flags.get(i)){
                    return i;
                }
            }
        }
        return segmentCount - 1;
    }

    /**
     * When closed, the last segment's duration is left out, so durations [1, 1, 2, 2] give 6 open
     * and 4 closed.
     */
    public float totalLength(){
        int c = closed ? segmentCount - 1 : segmentCount;
        float length = 0;
        for(int i = 0; i < c; i++){
            length += durations.get(i);
        }
        return length;
    }

    /**
     * Sums the durations the run crosses. With flags [T, F, T, T] and durations [1, 1, 2, 2],
     * forward from 0 gives 1 + 1 = 2, stopping before flagged index 2. Backward from 3, end is 2
     * and the result is durations[2] = 2.
     */
    private float currentRunLength() {
        float length;
        if(direction > 0){
            //linear search forward from current to next set bit
            length = durations.get(currentIndex);
            if(currentIndex + 1 < segmentCount) {
                for (int i = currentIndex + 1; i < segmentCount; i++) {
                    if (flags.get(i)) {
                        break;
                    }
                    length += durations.get(i);
                }
            }
        }
        else{
            int end = findNextIndex();
            length = durations.get(end);
            if(end + 1 < segmentCount) {
                for (int i = end + 1; i < currentIndex; i++) {
                    if (flags.get(i)) {
                        break;
                    }
                    length += durations.get(i);
                }
            }
        }
        return length;
    }

    /**
     * Turns time into a fractional index. With durations [1, 1, 2, 2], 2.5 forward from index 2
     * passes segment 2 (2) and is 0.5 into segment 3, giving 1 + 2 + 0.25 = 3.25. Backward from 3,
     * it passes segment 2 and is 0.5 into segment 1, giving 3 - 1 - 0.5 = 1.5.
     */
    private float indexAtDistance(float distance){
        float traveled = 0;//index + fraction
        if(direction > 0){
            for (int i = currentIndex; i < segmentCount; i++) {
                if (distance > durations.get(i)) {
                    traveled += 1f;
                    distance -= durations.get(i);
                } else {
                    //start index plus the whole segments passed, plus the
                    //fraction of this segment that has been traveled
                    traveled += currentIndex + (distance / durations.get(i));
                    break;
                }
            }
        }
        else{
            for(int i = currentIndex - 1; i >= 0; i--){
                if (distance > durations.get(i)) {
                    traveled += 1f;
                    distance -= durations.get(i);
                } else {
                    //step back by the whole segments and the fraction
                    traveled = currentIndex - traveled - (distance / durations.get(i));
                    break;
                }
            }
        }
        return traveled;
    }

    /**
     * Called with each time step. When sync is set, the view's capturePendingIcon runs after any
     * rendering, even while idle.
     */
    public void update(float dt, boolean sync){
        if(direction != 0){
            finished = false;
            //how much in current segment
            elapsed += dt;
            // On arrival the index moves to the end of the run and direction returns to 0, so the
            // render below shows the whole index and not a fraction.
            if(elapsed >= segmentLength) {
                //advancing past current segment
                //save as new segment
                elapsed = 0;
                currentIndex = findNextIndex();
                direction = 0;
                if(currentIndex == segmentCount - 1 && closed){
                    //being moved to the last segment and is closed
                    //we have to restart at the first segment
                    currentIndex = 0;
                }
                if(currentIndex >= segmentCount){
                    currentIndex = 0;
                }
            }

            float distance = currentIndex;
            if(direction > 0){
                distance = indexAtDistance(elapsed);
            }
            else if(direction < 0){
                distance = indexAtDistance(elapsed);
            }
            view.render(distance);

            // This holds after an arrival, because distance was then set to the whole index. A
            // queued move then starts at once, or else finished is set.
            if(currentIndex == distance){
                if(queuedMove == 0) {
                    finished = true;
                }
                else{
                    // direction is 0 at this point, so moveBy starts a new run instead of queuing
                    // the request again.
                    moveBy(queuedMove);
                    queuedMove = 0;
                }
                if(listener != null) {
                    listener.onRefresh();
                }
            }
        }
        else{
            finished = true;
        }
        if(sync){
            view.capturePendingIcon();
        }
    }

    /**
     * Renders any fractional position without changing currentIndex, direction or elapsed.
     */
    public void seek(float distance){
        view.render(distance);
        if(listener != null) {
            listener.onSeek();
        }
    }

    /**
     * Does nothing with one segment. An index on the last segment steps back first so it stays in
     * range, and the new last flag is then set so that index is a stop.
     */
    public void removeLastSegment(){
        if(segmentCount > 1) {
            if(currentIndex == segmentCount - 1){
                currentIndex--;
                view.render(currentIndex);
            }
            segmentCount--;
            flags.remove(flags.size() - 1);
            durations.remove(durations.size() - 1);
            flags.set(flags.size() - 1, true);
            view.removeLastFrames();
            if (listener != null) {
                listener.onRefresh();
                listener.onStructureChanged();
            }
        }
    }

    /**
     * Capped at 15 segments. A new segment copies the first segment's duration, the view repeats
     * its last frames, and jumpTo moves to the new last index, which ends any run.
     */
    public void addSegment(){
        if(segmentCount == 15){
            if(listener != null) {
                listener.onKeyframeLimitReached();
            }
        }
        else {
            segmentCount++;
            flags.add(true);
            durations.add(durations.get(0));
            view.repeatLastFrames();
            jumpTo(segmentCount - 1);
        }
    }

    /**
     * Ignored for index 0, the last index and indexes beyond the flag list.
     */
    public void toggleSegment(int which){
        if(flags != null && flags.size() > which){
            if(which == 0 || which == segmentCount - 1){
                return;
            }
            boolean old = flags.get(which);
            flags.set(which, !old);
            if(listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Cancels any run in progress and any queued move.
     */
    public void jumpTo(int where){
        direction = 0;
        queuedMove = 0;
        currentIndex = where;
        view.render(currentIndex);
        if(listener != null) {
            listener.onRefresh();
            listener.onStructureChanged();
        }
    }

    /**
     * With uniform set, the list is rebuilt so all segmentCount entries equal dur. Otherwise only
     * the current segment changes.
     */
    public void setDuration(float dur, boolean uniform) {
        this.uniform = uniform;
        if(uniform){
            fillDurations(dur);
        }
        else{
            durations.set(currentIndex, dur);
        }
        if(listener != null) {
            listener.onRefresh();
        }
    }

    private void fillDurations(float dur) {
        //exactly as many durations as segements
        durations.clear();
        for(int i = 0; i < segmentCount; i++){
            durations.add(dur);
        }
    }

    public void setBackAndForth(boolean backAndForth) {
        this.backAndForth = backAndForth;
        if(listener != null) {
            listener.onRefresh();
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        if(listener != null) {
            listener.onRefresh();
        }
    }

    public void setView(SceneEditor view) {
        this.view = view;
    }

    /**
     * The flag and duration vectors are built before startOptions, and only their offsets are added
     * between start and end. The first duration is also written as the default duration, so
     * durations must not be empty.
     */
    public int serialize(com.google.flatbuffers.FlatBufferBuilder builder) {
        // The lists are copied into primitive arrays because the Options vector calls take
        // boolean[] and float[].
        boolean[] flags_vec = new boolean[flags.size()];
        int i = 0;
        for(Boolean f : flags){
            flags_vec[i] = f;
            i++;
        }
        int flags_offset = Options.createFlagsVector(builder, flags_vec);

        float[] durations_vec = new float[durations.size()];
        i = 0;
        for(Float f : durations){
            durations_vec[i] = f;
            i++;
        }
        int durations_offset = Options.createDurationsVector(builder, durations_vec);
        Options.startOptions(builder);
        {//add back and forth
            Options.addBackAndForth(builder, backAndForth);
        }
        {//add closed
            Options.addClosed(builder, closed);
        }
        {//add segment count
            Options.addSegmentCount(builder, segmentCount);
        }
        {//add default duration
            Options.addDefaultDuration(builder, durations.get(0));
        }
        {//add flags
            Options.addFlagsOffset(builder, flags_offset);
        }
        {//add durations
            Options.addDurationsOffset(builder, durations_offset);
        }
        // Returns the table offset for a parent to attach, in the way Document.addTimeline takes
        // an int offset.
        return Options.endOptions(builder);
    }

    /**
     * Reverses serialize. Missing flags default to one set flag per segment, and missing durations
     * are filled with the default duration.
     */
    public void readFrom(Options entry) {
        backAndForth = entry.isBackAndForth();
        // Set before the fallbacks below, which both size themselves from it.
        segmentCount = entry.getSegmentCount();

        //read flags
        int c = entry.getFlagCount();
        flags.clear();
        for(int n = 0; n < c; n++){
            flags.add(entry.getFlag(n));
        }
        if(c == 0){
            for(int n = 0; n < segmentCount; n++){
                flags.add(true);
            }
        }

        //read durations
        c = entry.getDurationCount();
        durations.clear();
        for(int n = 0; n < c; n++){
            durations.add(entry.getDuration(n));
        }

        closed = entry.isClosed();

        if(durations.size() == 0){
            Logger.log("size is zero, initializing");
            fillDurations(entry.getDefaultDuration());
        }
        // uniform is derived, not read: it stays true only if every duration equals the first. So
        // [1, 1, 2] gives false, and a single duration gives true.
        uniform = true;
        for(int i = 1; i < durations.size(); i++){
            if(durations.get(0).floatValue() != durations.get(i).floatValue()){
                uniform = false;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isBackAndForth() {
        return backAndForth;
    }

    /**
     * One shape frame per segment, each with its own Frame. Only types 13 and 12 change the
     * arguments; any other type takes the last branch.
     */
    public SpriteFrame[] createDefaultShapeFrames(int type) {
        SpriteFrame[] result = new SpriteFrame[segmentCount];
        // The same Color object is passed to every frame, while the vectors and Frame are new for
        // each one.
        Color color = Color.valueOf("ffd54fFF");
        for(int i = 0; i < segmentCount; i++) {
            Frame f = new Frame(0, 0, 0, 1);
            if (type == 13) {
                result[i] = new SpriteFrame(new Vector3(0, 0, 0), new Vector2(1, 1), new Vector2(0,0), 0, color, 0, 0.5f, f, 72, 0.19f, 0.4f, new Vector2(0,0));
            }
            else if (type == 12) {
                result[i] = new SpriteFrame(new Vector3(0, 0, 0), new Vector2(1, 1), new Vector2(0,0), 0, color, 0, 0.5f, f, 0, 9f, 0.4f, new Vector2(0,0));
            }
            else{
                result[i] = new SpriteFrame(new Vector3(0, 0, 0), new Vector2(1, 1), new Vector2(0,0), 0, color, 0, 0.5f, f, 360, 9f, 0.4f, new Vector2(0,0));
            }
        }
        return result;
    }

    /**
     * One key frame per segment, each with its own Frame.
     */
    public KeyFrame[] createDefaultKeyFrames() {
        KeyFrame[] result = new KeyFrame[segmentCount];
        for(int i = 0; i < segmentCount; i++) {
            Frame f = new Frame(0, 0, 0, 1);
            result[i] = new KeyFrame(new Vector3(0, 0, 0), 1, 0, f);
        }
        return result;
    }

}
