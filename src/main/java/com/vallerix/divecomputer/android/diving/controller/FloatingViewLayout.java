/*
 * Fills itself with one control view chosen at construction and forwards resource loading, release
 * and invalidation to it. Device version 0 selects FirstDiveroidControlView; otherwise the
 * configured housing mode picks one of four views, with MpacControlView for any unlisted mode. The
 * nested ControlView base keeps the pixel size and a warning view, and reloads bitmaps on any
 * non-zero size.
 */
package com.vallerix.divecomputer.android.diving.controller;

import app.session.SessionHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vallerix.divecomputer.android.diving.SharedDivingSession;

public class FloatingViewLayout extends FrameLayout
{
    /**
     * Base control view for the diveroid controls.
     */
    public static class ControlView extends View
    {
    	public int width, height;
        public DivingWarningView warningView;

    	public ControlView(Context context) {
            super(context);
    		warningView = new DivingWarningView(context);
    	}

        public void releaseResources ()
        {
            warningView.releaseBitmaps();
        }

        public void loadResources ()
        {
            warningView.loadBitmaps();
        }

    	@Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
    		width = w;
    		height = h;
    		// A zero size skips reloading but still passes to warningView.
    		if( width != 0 && height != 0 ) {
    			releaseResources();
    			loadResources();
    		}
    		warningView.setSize(w, h);
    		super.onSizeChanged(w, h, oldw, oldh);
    	}

        /**
         * Default does nothing; subclasses react to the codes they handle.
         */
        public void onEventCode (int code)
        {
        }
    }

	/**
	 * Read once at construction, so a later config change does not swap the control view.
	 */
	public int housingMode = 0;
	public ControlView controlView;
    public SharedDivingSession session;

    public FloatingViewLayout (Context context, AttributeSet attrs)
    {
		super(context, attrs);

	    session = SessionHolder.getDivingSession();
		housingMode = SessionHolder.getConfig().getHousingMode();
		controlView = null;
		if (session.getDeviceVersion() == 0) {
			controlView = (ControlView) new FirstDiveroidControlView(context);
		}
		else {
			switch (housingMode) {
				case 11:
					controlView = (ControlView) new UniversalControlView(context);
					break;
				case 8:
					controlView = (ControlView) new PatimaControlView(context);
					break;
                case 12:
                    controlView = (ControlView) new XpoovvControlView(context);
					break;
				default:
					controlView = (ControlView) new MpacControlView(context);
					break;
			}
		}
		// MATCH_PARENT gives the child this layout's full size, which triggers the child's own
		// onSizeChanged.
		addView(controlView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void releaseResources () {
		controlView.releaseResources();
	}
	
	public void loadResources () {
		controlView.loadResources();
	}
	
	public ControlView getControlView () {
		return controlView;
	}

    @Override
    public void invalidate ()
    {
        super.invalidate();
        // Invalidating the layout also redraws the child.
        controlView.invalidate();
    }
	
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reload the resources whenever a non-empty size is set.
		if (w != 0 && h != 0) {
			releaseResources();
			loadResources();
		}
    	super.onSizeChanged(w, h, oldw, oldh);
    }
}
