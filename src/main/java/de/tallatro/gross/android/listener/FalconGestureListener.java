/*
 * Turns raw touch events into swipe, tap and double-tap callbacks on a
 * FalconSimpleGestureListener. The owner passes each event to onTouchEvent, which feeds an Android
 * GestureDetector whose callbacks are the methods below. onTouchEvent then rewrites the event's
 * action: an event the detector consumed becomes ACTION_CANCEL. A confirmed single tap is marked
 * ACTION_FAKE and sent back through the activity, and onTouchEvent turns that mark into ACTION_UP.
 */
package de.tallatro.gross.android.listener;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FalconGestureListener implements
	GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	// action set on events that are re-dispatched after a confirmed single tap
	private static final int ACTION_FAKE = -13;

	/**
	 * Activity that a confirmed single tap is dispatched back to in onSingleTapConfirmed.
	 */
	private final Activity context;

	private final GestureDetector detector;

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private final FalconSimpleGestureListener listenerFalcon;
	
	public interface FalconSimpleGestureListener
	{
		void onSwipe(int swipeDirection, float startX, float startY, float stopX, float stopY);
		
		void onTap(float x, float y);
		
		void onDoubleTap(float x, float y);
	}

	public FalconGestureListener(final Activity ctx, final FalconSimpleGestureListener sgl)
	{
		context = ctx;
		// Because this object also implements OnDoubleTapListener, GestureDetector registers it
		// for double-tap callbacks as well.
		detector = new GestureDetector(ctx, this);
		listenerFalcon = sgl;
	}
	
	/**
	 * Feeds the event to the gesture detector. Re-dispatched fake events become ACTION_UP,
	 * events consumed by the detector become ACTION_CANCEL.
	 * @param event
	 */
	public void onTouchEvent(MotionEvent event)
	{
		// The detector is fed the event before its action is rewritten, so it always sees the
		// original action.
		boolean result = detector.onTouchEvent(event);
		
		if(event.getAction() == FalconGestureListener.ACTION_FAKE)
		{
			event.setAction(MotionEvent.ACTION_UP);
		}
		else if (result)
		{
			// Consumed events are turned into cancels, so later handlers of the same event do not
			// treat it as a normal touch.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY)
	{
		boolean result = false;

		float distanceX = Math.abs(from.getX() - to.getX());
		float distanceY = Math.abs(from.getY() - to.getY());

		// Flings that cover more than 350 px on either axis are ignored, so long drags never count
		// as swipes.
		if(distanceX > 350 || distanceY > 350)
		{
			return result;
		}

		velocityX = Math.abs(velocityX);
		velocityY = Math.abs(velocityY);

		// The horizontal test runs first, so a diagonal fling passing both tests is a left or
		// right swipe; for example, dx 200 and dy 150 at speed 500 gives SWIPE_LEFT or
		// SWIPE_RIGHT.
		if(velocityX > 100 && distanceX > 100)
		{
			if(from.getX() > to.getX())
			{
				listenerFalcon.onSwipe(
						FalconGestureListener.SWIPE_LEFT, from.getX(), from.getY(), to.getX(), to.getY());
			}
			else
			{
				listenerFalcon.onSwipe(
						FalconGestureListener.SWIPE_RIGHT, from.getX(), from.getY(), to.getX(), to.getY());
			}
			result = true;
		}
		else if(velocityY > 100 && distanceY > 100)
		{
			// Screen y grows downward, so a start below the end is an upward swipe.
			if(from.getY() > to.getY())
			{
				listenerFalcon.onSwipe(
						FalconGestureListener.SWIPE_UP, from.getX(), from.getY(), to.getX(), to.getY());
			}
			else
			{
				listenerFalcon.onSwipe(
						FalconGestureListener.SWIPE_DOWN, from.getX(), from.getY(), to.getX(), to.getY());
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		Log.d(FalconGestureListener.class.getSimpleName(), "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		Log.d(FalconGestureListener.class.getSimpleName(), "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// This fires on the up of any quick tap, including the first tap of a double tap, before
		// it is confirmed as single.
		listenerFalcon.onTap(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		listenerFalcon.onDoubleTap(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		// Returning true marks every event inside a double tap as consumed, so onTouchEvent
		// cancels them.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// GestureDetector posts this callback after the double-tap timeout, so the event is
		// re-sent late and marked so that onTouchEvent can recognise it.
		e.setAction(ACTION_FAKE);
		
		//the event is marked as fake and dispatched to the activity again;
		//onTouchEvent then turns it into an ACTION_UP event.
		context.dispatchTouchEvent(e);
		return false;
	}
}
