package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.b.m;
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

/**
 * adapter is always a KeyframeAdapter, and several methods cast it. setTimelineListener must be
 * called before the plus, minus or settings buttons are tapped; keyframe clicks, by contrast,
 * check for null.
 */
public class TimelineFragment extends m {
    
    private ImageButton settingsButton;

    public interface TimelineListener {
        void onItemClicked(int position);

        void onItemLongClicked(int position);

        void onPlusClicked();

        void onMinusClicked();
        
        boolean toggleSettings();
    }

    private RecyclerView recyclerView;
    private RecyclerView.h layoutManager;
    private RecyclerView.a adapter;
    private RecyclerView.a footerAdapter;
    private TimelineListener timelineListener;

    public TimelineFragment() {
        super();
        d(false);
        Logger.log("TimelineFragment", this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        setupButtons();
        setupRecyclerView();
    }

    public void setSettingsSelected(boolean selected){
        settingsButton.setSelected(selected);
    }

    private void setupButtons() {
        ImageButton plusButton = (ImageButton) s().findViewById(R.id.button_plus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineListener.onPlusClicked();
            }
        });
        ImageButton minusButton = (ImageButton) s().findViewById(R.id.button_minus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineListener.onMinusClicked();
            }
        });
        settingsButton = (ImageButton) s().findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's return value drives both the button selection and keyframe
                // selectability, so the two stay in step.
                boolean settingsOpen = timelineListener.toggleSettings();
                setSettingsSelected(settingsOpen);
                ((KeyframeAdapter)adapter).setSelectable(settingsOpen);
            }
        });

    }

    public void setTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    public void addTimelineItem(EditorBase.EditorItem item) {
        ((KeyframeAdapter) adapter).setFrames(item);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) s().findViewById(R.id.recycler_view_timeline);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(i(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        // Requires j() to be an EditorActivityBase. The tool is read once, when the adapter is
        // created.
        KeyframeAdapter keyframeAdapter = new KeyframeAdapter(i(), ((EditorActivityBase)j()).getSelectedTool());

        keyframeAdapter.setKeyframeListener(new KeyframeAdapter.KeyframeListener() {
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

        // Until this assignment adapter is null, so addTimelineItem, resetSettings and
        // refreshTimeline are valid only after the view setup has run and before e().
        adapter = keyframeAdapter;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        Logger.log("TimelineFragment onActivityCreated", this);

    }

    public void resetSettings(){
        ((KeyframeAdapter) adapter).setSelectable(false);
        setSettingsSelected(false);
    }

    public void refreshTimeline(){
        adapter.f();
    }

    @Override
    public void u() {
        super.u();
    }


    @Override
    public void e() {
        // References are cleared before super.e(); from then on, adapter-based calls throw until a
        // new view is set up.
        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView = null;    
        }
        if(footerAdapter!=null){
            com.b.a.a.a.e.e.a(footerAdapter);
            footerAdapter = null;
        }

        adapter = null;
        layoutManager = null;

        super.e();
    }

}
