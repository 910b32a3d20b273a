/*
 * Keeps two bounded last-in-first-out lists of opaque snapshots, one for undo and one for redo.
 * The lists exist only after reset, so reset must run before any push, pop, count or clearRedo
 * call.
 */
package com.veltazo.wallmate.ads;

import com.veltazo.log.Logger;

import java.util.ArrayList;

public class UndoStack {
	private ArrayList<Object> undoStack;
	private ArrayList<Object> redoStack;
	private int maxSize = 20;

	public UndoStack(int maxSize){
		this.maxSize = maxSize;
	}

	public void clearRedo(){
		redoStack.clear();
	}

	public void reset(){
		undoStack = new ArrayList<>();
		redoStack = new ArrayList<>();
	}

	public void pushUndo(Object data){
		// When the list is full, the oldest entry, at index 0, is dropped, so at most maxSize
		// entries remain.
		if (undoStack.size()>=maxSize)
			undoStack.remove(0);

		undoStack.add(data);
		Logger.log("----------writeUndo",undoStack.size());
	}

	public void pushRedo(Object data){
		if (redoStack.size()>=maxSize)
			redoStack.remove(0);

		redoStack.add(data);
		Logger.log("----------writeRedo",undoStack.size());
	}

	public Object pop(boolean isRedo){
		Logger.log(isRedo ? "readRedo" : "readUndo");
		// An empty list returns null instead of throwing.
		if (!isRedo && undoStack.size()<1) return null;
		if (isRedo && redoStack.size()<1) return null;
		Object data = isRedo ? redoStack.get(redoStack.size()-1) : undoStack.get(undoStack.size()-1);

		if (!isRedo) undoStack.remove(undoStack.size()-1);
		if (isRedo) redoStack.remove(redoStack.size()-1);
		Logger.log("----------readUndo",undoStack.size());
		return data;
	}

	public int undoCount(){
		return undoStack.size();
	}

	public int redoCount(){
		return redoStack.size();
	}

	/**
	 * Index 0 is the oldest kept entry.
	 */
	public Object getUndoAt(int index){
		return undoStack.get(index);
	}
}
