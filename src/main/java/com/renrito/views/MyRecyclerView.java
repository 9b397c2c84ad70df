/*
 * Each time scrolling comes to rest, compares the first and last visible positions with the edges
 * stored at the previous rest to decide the direction. It then scrolls to that edge and reports
 * the left item of a three-item window to the adapter's click listener, recording the next item as
 * the centre. setCenterPosition uses that stored centre to decide which neighbour of a target to
 * scroll into view. The layout manager and the listener are fetched on the first idle, so the
 * layout manager must be a LinearLayoutManager and the adapter a PersonRecyclerAdapter.
 */
package com.renrito.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.renrito.adapter.PersonRecyclerAdapter;

public class MyRecyclerView extends RecyclerView{
	LinearLayoutManager layoutManager;
	/**
	 * -1 means no edge recorded yet; with the right edge at -1, the first idle always takes the
	 * rightward branch.
	 */
	private int lastLeftPosition = -1;
    private int lastRightPosition = -1;
    int lastCenterPosition = -1;
    private PersonRecyclerAdapter.OnItemClickListener itemClickListener;
    
    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecyclerView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	setOnScrollListener(new OnScrollListener() {
    		
    		@Override
    		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    			super.onScrollStateChanged(recyclerView, newState);
    			switch (newState) {
    			//停止
    			case SCROLL_STATE_IDLE:
    				Log.e("", "停止 ");
    		        if (MyRecyclerView.this.layoutManager == null) {
    		            MyRecyclerView.this.layoutManager = (LinearLayoutManager) MyRecyclerView.this.getLayoutManager();
    		        }
    		        if (MyRecyclerView.this.itemClickListener == null) {
    		            MyRecyclerView.this.itemClickListener = ((PersonRecyclerAdapter) MyRecyclerView.this.getAdapter()).getItemClickListener();
    		        }
    		     
    		        layoutManager.findFirstCompletelyVisibleItemPosition();
    		        int leftFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
    		        layoutManager.findLastCompletelyVisibleItemPosition();
    		        int rightLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
    		        //当前最左 < 上一个最左  ，向左滑动
		        	if(leftFirstVisibleItemPosition < lastLeftPosition){
		        		Log.e("", " 向左滑");
		        		layoutManager.scrollToPosition(leftFirstVisibleItemPosition);
		        		lastLeftPosition = leftFirstVisibleItemPosition;
		        		lastRightPosition = lastLeftPosition + 2;
		        		
		        		if (MyRecyclerView.this.itemClickListener != null) {
		        			MyRecyclerView.this.itemClickListener.onclickItem(leftFirstVisibleItemPosition);
		        			lastCenterPosition = leftFirstVisibleItemPosition + 1;
		        		}
		        	}
		        	//当前最右的 >= 上一个最右   向右滑动
		        	else if(rightLastVisibleItemPosition >= lastRightPosition){
		        		Log.e("", " 向右滑");
		        		layoutManager.scrollToPosition(rightLastVisibleItemPosition);
		        		lastRightPosition = rightLastVisibleItemPosition;
		        		lastLeftPosition = lastRightPosition - 2;
		        		
		        		if (MyRecyclerView.this.itemClickListener != null) {
		        			MyRecyclerView.this.itemClickListener.onclickItem(rightLastVisibleItemPosition - 2);
		        			lastCenterPosition = rightLastVisibleItemPosition - 2 + 1;
		        		}
		        	}
    				break;
    			default:
    				break;
    			}
    		}
    		
    		@Override
    		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    			super.onScrolled(recyclerView, dx, dy);
    		}
    	});
	}
    
    /**
     * scrollToPosition only brings a position into view, so this asks for the neighbour beyond the
     * target in the direction of travel. It uses position+1 when moving forward or when no centre
     * is stored, and position-1 otherwise. The target then becomes the stored centre.
     */
    public void setCenterPosition(int position){
    	if(lastCenterPosition < 0){
			scrollToPosition(position + 1);
		}else{
			if(position > lastCenterPosition){
				scrollToPosition(position + 1);
			}else{
				scrollToPosition(position - 1);
			}
		}
    	lastCenterPosition = position;
    }
}
