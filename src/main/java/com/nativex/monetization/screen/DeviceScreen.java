package com.nativex.monetization.screen;

/**
 * This is a class that will hold all of the device screen information including:<br>
 * width, height, screen size in inches, X and Y DPIs, and the scale factor between<br>
 * a normal screen and current screen.<br>
 * In addition, this class holds an enum for different sized screens
 */
public class DeviceScreen
{
    /**
     * Enum that defines device screen categories<br>
     * according to screen size in inches
     * 
     */
    public enum SizeCategory
    {
        /**
         * The thresholds of UNKNOWN and EXTRA_LARGE are never compared in setScreenSizeInches.
         * Only SMALL, NORMAL and LARGE bound the ranges.
         */
        UNKNOWN(0f),
        SMALL(3.5f),
        NORMAL(5.5f),
        LARGE(7.1f),
        EXTRA_LARGE(10.1f);
        
        private final float threshold; 
       
        private SizeCategory(float threshold)
        {
            this.threshold = threshold;
        }
        
        /**
         * Gets the threshold value for the current enum
         * 
         * @return threshold
         */
        public float getThreshold()
        {
            return threshold;
        }
    }
    
    /**
     * This is static, so every instance shares it and it holds the category of whichever instance
     * last called setScreenSizeInches. It stays UNKNOWN until the first such call.
     */
    private static SizeCategory lastSizeCategory = SizeCategory.UNKNOWN;
    
    private int widthPx;
    private int heightPx;
    private float xDpi;
    private float yDpi;
    private float screenSizeInches;
    private float scaleFactor;
    /**
     * This starts as SMALL, while lastSizeCategory starts as UNKNOWN.
     */
    private SizeCategory sizeCategory = SizeCategory.SMALL;
    
    /**
     * Gets the screen size in inches for current device
     * 
     * @return screenSizeInches
     */
    public float getScreenSizeInches()
    {
        return screenSizeInches;
    }
    
    /**
     * Gets the scale factor between a normal screen and current screen
     * 
     * @return scaleFactor
     */
    public float getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * Sets the scale factor between a normal screen and current screen
     * 
     * @param scaleFactor
     */
    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Sets the width in pixels for current device
     * 
     * @param widthPx
     */
    public void setWidthPx(int widthPx)
    {
        this.widthPx = widthPx;
    }

    /**
     * Sets the height in pixels for current device
     * 
     * @param heightPx
     */
    public void setHeightPx(int heightPx)
    {
        this.heightPx = heightPx;
    }

    /**
     * Sets the X DPI for current device
     * 
     * @param xDpi
     */
    public void setXDpi(float xDpi)
    {
        this.xDpi = xDpi;
    }

    /**
     * Sets the Y DPI for current device
     * 
     * @param yDpi
     */
    public void setYDpi(float yDpi)
    {
        this.yDpi = yDpi;
    }
    
    /**
     * Sets the screen size in inches for current device, also saves the appropriate size category
     * 
     * @param screenSizeInches
     */
    public void setScreenSizeInches(float screenSizeInches)
    {
        this.screenSizeInches = screenSizeInches;
        // Each threshold is an exclusive upper bound, checked smallest first: 3.4 gives SMALL, 3.5
        // gives NORMAL, 5.5 gives LARGE, and 7.1 or more gives EXTRA_LARGE. Negative sizes land in
        // SMALL. NaN fails every comparison and lands in EXTRA_LARGE.
        if(screenSizeInches < SizeCategory.SMALL.getThreshold())
        {
            sizeCategory = SizeCategory.SMALL;
        }
        else if(screenSizeInches < SizeCategory.NORMAL.getThreshold())
        {
            sizeCategory = SizeCategory.NORMAL;
        }
        else if(screenSizeInches < SizeCategory.LARGE.getThreshold())
        {
            sizeCategory = SizeCategory.LARGE;
        }
        else // extra large
        {
            sizeCategory = SizeCategory.EXTRA_LARGE;
        }
        // Written after the instance field, so both agree once this method returns.
        lastSizeCategory = sizeCategory;
    }
    
    /**
     * the last size category that was set
     * 
     * @return SizeCategory
     */
    public static SizeCategory getLastSizeCategory()
    {
        return lastSizeCategory;
    }

}
