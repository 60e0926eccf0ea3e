/*
 * Combines started, pending and visible flags to pick a GateListener callback. onStart fires when
 * started and visible meet, whether start or show comes second. onReady or onStop fire while
 * visible but not started, as pending is marked or cleared or refreshIfVisible is called. Only
 * started survives saveState and restoreState.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

/**
 * Tracks started, pending and visible flags and tells a listener when to
 * start, stop or get ready.
 */
public final class ViewStateGate {
	
	public interface GateListener{
		void onStart();
		void onStop();
		void onReady();
	}
	
	private boolean visible;
	private boolean started;
	private boolean pending;
	private final GateListener listener;
	
	public ViewStateGate(GateListener listener){
		this.listener = listener;
	}
	
	/**
	 * Repeat calls fire nothing until reset clears started.
	 */
	public void start(){
		if(!started){
			this.started = true;
			if(visible){
				this.listener.onStart();
			}
		}
	}
	
	public void refreshIfVisible(){
		if(!started && visible){
			this.listener.onReady();
		}
	}
	
	public void show(){
		this.visible = true;
		if(started) {
			this.listener.onStart();
		} else if(pending){
			this.listener.onReady();
		}
	}
	
	/**
	 * Fires no callback; it only blocks later callbacks that need visibility.
	 */
	public void hide(){
		this.visible = false;
	}

	public void unpend() {
		pending = false;
		if(!started && visible){
			this.listener.onStop();
		}
	}

	public void markPending() {
		pending = true;
		if(!started && visible){
			this.listener.onReady();
		}		
	}

	public void reset() {
		this.started = false;
		this.pending = false;
	}
	
	public void restoreState(Object state){
		if(state != null && state instanceof GateState){
			started = ((GateState) state).started;
		}
	}

	public Object saveState() {
		return new GateState(this);
	}
	
	private class GateState {
		private final boolean started;
		
		public GateState(ViewStateGate viewStateGate){
			started = viewStateGate.started;
		}
	}
}
