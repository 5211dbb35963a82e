/*
 * Lends one Swing progress bar to one caller at a time. startUsing claims it and sets its range
 * from long bounds divided by a scaling factor, setScaledValue redraws only after a large enough
 * advance, and doneUsing resets it to the minimum and releases it. All three lock on the bar, so
 * the in-use flag and drawing state change together.
 */
package gov.zenleza.trim.util;

import gov.zenleza.mims.util.GUI;

import javax.swing.JProgressBar;

/**
* A centralized progress bar that allow for only one usage at any time.
*/
public class TRIMProgressBar extends JProgressBar
{
    public boolean startUsing(long scalingFactor, long minimum, long maximum, int desiredSteps)
    {
        synchronized(this)
        {
            // Returns false without touching the bar while another caller holds it.
            if (inUse)
                return false;

            DebugHelper.debugAssert(scalingFactor > 0);

            this.scalingFactor = scalingFactor;

            int scaledMin = (int)(minimum / scalingFactor);
            setMinimum(scaledMin);
            super.setValue(scaledMin);
            setMaximum((int)(maximum / scalingFactor));

            GUI.paintImmediately(this);

            // With desiredSteps 0 every non-decreasing value is drawn; with range 1000 and 10
            // steps, advances under 100 unscaled units since the last draw are skipped.
            minUnscaledIncrement = desiredSteps == 0 ? 0 : ((maximum - minimum) / desiredSteps);
            lastValueDrawn = minimum;

            inUse = true;

            return true;
        }
    }

    public void setScaledValue(long value)
    {
        synchronized(this)
        {
            if (inUse)
            {
                if (value - lastValueDrawn < minUnscaledIncrement)
                {
                    return;
                }
                super.setValue((int)(value / scalingFactor));
                GUI.paintImmediately(this);
                lastValueDrawn = value;
            }
        }
    }

    public void doneUsing()
    {
        synchronized(this)
        {
            DebugHelper.debugAssert(inUse);
            super.setValue(getMinimum());
            inUse = false;
        }
    }

    private boolean inUse = false;
    private long scalingFactor;
    private long minUnscaledIncrement;
    private long lastValueDrawn;
}
