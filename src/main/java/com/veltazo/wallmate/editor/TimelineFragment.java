/*
 * Shows a horizontal strip of keyframes through a KeyframeAdapter, plus plus, minus and settings
 * buttons that report to a TimelineListener. onViewCreated wires the buttons first and then builds
 * the RecyclerView and the adapter. The host fills and refreshes the strip with setFrames and
 * refreshTimeline. The settings toggle state is shared between the listener's return value, the
 * button's selected look and the adapter's selectable mode. onDestroyView drops the adapter, so
 * adapter-based calls work only while a view exists.
 */
package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.KeyframeAdapter;
import com.veltazo.wallmate.model2.EditorBase;

public class TimelineFragment extends Fragment {
    
    private ImageButton settingsButton;

    /**
     * toggleSettings returns the new open state. The settings button uses that value for its
     * selected look and for the adapter's selectable mode.
     */
    public interface TimelineListener {
        void onItemClicked(int position);

        void onItemLongClicked(int position);

        void onPlusClicked();

        void onMinusClicked();
        
        boolean toggleSettings();
    }

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter footerAdapter;
    /**
     * The button clicks call this without a null check, but the keyframe clicks check it, so taps
     * on keyframes before setTimelineListener are simply ignored.
     */
    private TimelineListener timelineListener;

    public TimelineFragment() {
        super();
        // The fragment is not retained, so a re-created activity gets a new instance that needs
        // its listener set again.
        setRetainInstance(false);
        Logger.log("TimelineFragment", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order is safe because the settings click reads adapter, and adapter is assigned in
        // setupRecyclerView before any click can arrive.
        setupButtons();
        setupRecyclerView();
    }

    /**
     * settingsButton is assigned in setupButtons, so this requires the view to have been set up.
     */
    public void setSettingsSelected(boolean selected){
        settingsButton.setSelected(selected);
    }

    private void setupButtons() {
        ImageButton plusButton = (ImageButton) getView().findViewById(R.id.button_plus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineListener.onPlusClicked();
            }
        });
        ImageButton minusButton = (ImageButton) getView().findViewById(R.id.button_minus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineListener.onMinusClicked();
            }
        });
        settingsButton = (ImageButton) getView().findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener decides the state. Then the button and the adapter are both set to
                // the returned value, so all three agree.
                boolean settingsOpen = timelineListener.toggleSettings();
                setSettingsSelected(settingsOpen);
                ((KeyframeAdapter)adapter).setSelectable(settingsOpen);
            }
        });

    }

    public void setTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    public void setFrames(EditorBase.EditorItem item) {
        ((KeyframeAdapter) adapter).setFrames(item);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_timeline);

        // Horizontal, and not reversed, so the first keyframe appears at the left edge.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        // Requires getActivity() to be an EditorActivityBase. The settings are read once, when the adapter is
        // created.
        KeyframeAdapter keyframeAdapter = new KeyframeAdapter(getContext(), ((EditorActivityBase)getActivity()).getTimelineSettings());

        // Positions come from the adapter and are passed on unchanged. Nothing happens when no
        // listener is set.
        keyframeAdapter.setListener(new KeyframeAdapter.KeyframeListener() {
            @Override
            public void onKeyframeClick(int position) {
                if (timelineListener != null) {
                    timelineListener.onItemClicked(position);
                }
            }

            @Override
            public void onKeyframeLongClick(int position) {
                if (timelineListener != null) {
                    timelineListener.onItemLongClicked(position);
                }
            }
        });

        recyclerView.setAdapter(keyframeAdapter);

        // Until this assignment adapter is null, so setFrames, resetSettings and
        // refreshTimeline are valid only after the view setup has run and before onDestroyView().
        adapter = keyframeAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("TimelineFragment onActivityCreated", this);

    }

    /**
     * Closes settings in the view only, without calling toggleSettings, so the listener's own
     * state is left as it is.
     */
    public void resetSettings(){
        ((KeyframeAdapter) adapter).setSelectable(false);
        setSettingsSelected(false);
    }

    /**
     * Rebinds every item, because the adapter is not told which keyframes changed.
     */
    public void refreshTimeline(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        // References are cleared before super.onDestroyView(); from then on, adapter-based calls throw until a
        // new view is set up.
        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView = null;    
        }
        // footerAdapter is released through the advrecyclerview helper only when it was set. It is
        // then cleared like the other references.
        if(footerAdapter!=null){
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(footerAdapter);
            footerAdapter = null;
        }

        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

}
