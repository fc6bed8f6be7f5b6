package com.bradalor.hailianphone.compatibility;

/**
 * Listener for scale callbacks reported by a {@link CompatibilityScaleGestureDetector}.
 */
public interface CompatibilityScaleGestureListener {
	/**
	 * Responds to scaling events for a gesture in progress.
	 * Reported by pointer motion.
	 * 
	 * @param detector The detector reporting the event
	 * @return Whether or not the detector should consider this event
	 * 			as handled.
	 */
	public boolean onScale(CompatibilityScaleGestureDetector detector);
}
