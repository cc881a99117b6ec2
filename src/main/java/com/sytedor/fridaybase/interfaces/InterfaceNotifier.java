/*
 * Keeps one set of listener lists for the whole process, covering snap deletions, filter changes,
 * timeline refreshes, generated cards, and distance and temperature unit changes. Each
 * notification is fanned out through a single Handler. Register and unregister calls change the
 * lists directly on the caller's thread. Every notify method only posts a Runnable, so listeners
 * are called later, on the Handler's thread, in posting order. The lists are read when the
 * Runnable runs, so a listener added or removed between posting and running sees or misses that
 * notification accordingly.
 */
package com.sytedor.fridaybase.interfaces;

import android.os.Handler;

import com.sytedor.fridaybase.cards.BaseCard;
import com.sytedor.fridaybase.data.QueryFilter;
import com.sytedor.fridaybase.snaps.WrapperBase;

import java.util.ArrayList;
import java.util.List;

public class InterfaceNotifier {

    List<SnapDeleteListener> mDeleteListeners = new ArrayList<SnapDeleteListener>(1);
    List<FilterStateListener> mFilterStateListeners = new ArrayList<FilterStateListener>(2);
    List<TimelineRefreshListener> mTimeLineListeners = new ArrayList<TimelineRefreshListener>(2);
    List<CardsListener> mCardListeners = new ArrayList<CardsListener>(2);
    List<DistanceUnitListener> mDistanceUnitListeners = new ArrayList<DistanceUnitListener>();
    List<TemperatureUnitListeners> mTemperatureUnitListeners = new ArrayList<TemperatureUnitListeners>();
    /**
     * The one Handler that every notify method and post() queue onto, so all listener callbacks
     * run on this Handler's Looper thread.
     */
    private Handler mUIThreadHandler;
    private static InterfaceNotifier mInstance=null;
    
    private InterfaceNotifier(Handler handler)
    {
    	// With a null argument, the no-argument Handler constructor binds to the Looper of the
    	// thread building the instance. That thread must therefore have a Looper, normally the
    	// main thread, or construction throws.
    	mUIThreadHandler = handler == null ? new Handler():handler;
    }
    
	/**
	 * Builds the instance on the first call with a null Handler, as described in the constructor.
	 * Later calls return the same object until createInstance replaces it.
	 */
	public static InterfaceNotifier getInstance()
    {
        if(mInstance == null)
        	mInstance = new InterfaceNotifier(null);
        return mInstance;
    }
    
    /**
     * Always swaps in a fresh object bound to the given Handler, so listeners registered on the
     * previous instance are not carried over to the new one.
     */
    public static synchronized void createInstance(Handler handler)
    {
    	mInstance = new InterfaceNotifier(handler);
    }
    
    public void registerDeleteListeners(SnapDeleteListener snapDeleteListener)
    {
        // contains() uses equals(), so registering the same listener twice leaves a single entry,
        // and that listener is notified once.
        if(!mDeleteListeners.contains(snapDeleteListener))
            mDeleteListeners.add(snapDeleteListener);
    }
    
    public void unRegisterDeleteListeners(SnapDeleteListener snapDeleteListener)
    {
        mDeleteListeners.remove(snapDeleteListener);
    }
    
    /**
     * The deleted snap is captured in the Runnable, and every listener present when it runs
     * receives it, in registration order.
     */
    public void noifyDeletelisteners(final WrapperBase deletedSnap)
    {
    	mUIThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// size() is re-read on every pass. If a listener removes itself during its
				// callback, later listeners move down one index, and the one right after it is not
				// called in that pass.
				for(int i=0;i<mDeleteListeners.size();i++)
            		mDeleteListeners.get(i).onSnapDelete(deletedSnap);
			}
		});
        
    }
    
    public void registerTimeLineNotifier(TimelineRefreshListener refershViewListener)
    {
        if(!mTimeLineListeners.contains(refershViewListener))
            mTimeLineListeners.add(refershViewListener);
    }
    
    public void unRegisterTimeLineNotifier(TimelineRefreshListener refershViewListener)
    {
    	mTimeLineListeners.remove(refershViewListener);
    }
    
    public void notifyTimeLineNotifier(final int which, final int type)
    {
    	mUIThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<mTimeLineListeners.size();i++)
					mTimeLineListeners.get(i).onRefreshView(which,type);	
			}
		});
    	
    }
    
    /**
     * Reports an added or changed filter with the flag true. notifyFilterRemoved sends the same
     * callback with false, so listeners tell the two cases apart only by that flag.
     */
    public void notifyFilterChanged(final QueryFilter filter)
    {
    	mUIThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<mFilterStateListeners.size();i++)
		            mFilterStateListeners.get(i).onFilterChanged(filter,true);
				
			}
		});
        
    }
    
    public void notifyFilterRemoved(final QueryFilter filter)
    {
    	mUIThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<mFilterStateListeners.size();i++)
		            mFilterStateListeners.get(i).onFilterChanged(filter,false);	
			}
		});
        
    }
    
    /**
     * Unlike the other register methods, this one has no duplicate check. A listener added twice
     * gets each filter callback twice, and one unRegister call removes only its first entry.
     */
    public void registerFilterStateListener(FilterStateListener filterStateListener)
    {
        mFilterStateListeners.add(filterStateListener);
    }
    
    public void unRegisterFilterStateListener(FilterStateListener filterStateListener)
    {
        mFilterStateListeners.remove(filterStateListener);
    }
    
    /**
     * Queues any work on the same Handler, so it runs after notifications that were already
     * posted.
     */
    public void post(Runnable runnable)
    {
    	mUIThreadHandler.post(runnable);
    }
    
    public void registerCardsListener(CardsListener cl)
    {
    	if(!mCardListeners.contains(cl))
    		mCardListeners.add(cl);
    }
    
    public void unRegisterCardsListeners(CardsListener cl)
    {
    	mCardListeners.remove(cl);
    }
    
    /**
     * The same list reference is handed to every listener and is not copied here, so a change one
     * listener makes is visible to the others.
     */
    public void notifyCardslisteners(final List<BaseCard> cards,final boolean isCache, final boolean isBlackListChanged)
    {
        mUIThreadHandler.post(new Runnable() {
		
		@Override
			public void run() {
				for(int i=0;i<mCardListeners.size();i++)
					mCardListeners.get(i).onCardsGenerated(cards, isCache, isBlackListChanged);
			}
		});
    
    }
    
    public void registerDistanceUnitListener(DistanceUnitListener dul)
    {
    	if(!mDistanceUnitListeners.contains(dul))
    		mDistanceUnitListeners.add(dul);
    }
    
    public void unRegisterDistanceUnitListeners(DistanceUnitListener dul)
    {
    	mDistanceUnitListeners.remove(dul);
    }
    
    /**
     * Carries no payload, only the fact that the distance unit changed.
     */
    public void notifyDistanceUnitlisteners()
    {
        mUIThreadHandler.post(new Runnable() {
		
		@Override
			public void run() {
				for(int i=0;i<mDistanceUnitListeners.size();i++)
					mDistanceUnitListeners.get(i).onDistanceUnitChanged();
			}
		});
    }
    
    public void registerTemperatureUnitListener(TemperatureUnitListeners tul)
    {
    	if(!mTemperatureUnitListeners.contains(tul))
    		mTemperatureUnitListeners.add(tul);
    }
    
    public void unRegisterTemperatureUnitListeners(TemperatureUnitListeners tul)
    {
    	mTemperatureUnitListeners.remove(tul);
    }
    
    public void notifyTemperatureUnitlisteners()
    {
        mUIThreadHandler.post(new Runnable() {
		
		@Override
			public void run() {
				for(int i=0;i<mTemperatureUnitListeners.size();i++)
					mTemperatureUnitListeners.get(i).onTemperatureUnitChanged();
			}
		});
    }
}
