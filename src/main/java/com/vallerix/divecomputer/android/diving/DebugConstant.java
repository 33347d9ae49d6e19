/*
 * Keeps the dive engine's tunable values as mutable statics shared across the whole process.
 * resetDefaults puts most of them back to the values they are declared with.
 */
package com.vallerix.divecomputer.android.diving;

public class DebugConstant
{
    //Diving Engine 에서 사용할 여러 값들을 미리 정해 둔다.
    public static float gradientFactorLow = (float) 0.5;
    public static float gradientFactorHigh = (float) 1.5;
    public static float gradientFactorMid = (float) 1.5;

    public static int ascentRateLimit = 10;

    public static int safetyStopSeconds = 30;


    //최대 수심도 설정.
    public static int maxDepthLimit = 120;

    public static int debugCounter = 0;

    public static int debugLevel = 1;

    public static int debugMode = 1;
    public static float depthOffset;

    // Factor applied to every converted depth reading (1 = real depth)
    public static float depthScale = 1.0f;

    public static int sampleCount = 0;

    /**
     * Restores the declared starting values and also sets depthOffset to zero explicitly;
     * debugLevel and debugMode are not touched here and keep whatever was last assigned.
     */
    public static void resetDefaults()
    {
        gradientFactorLow = (float) 0.50;
        gradientFactorHigh = (float) 1.50;
        gradientFactorMid = (float) 1.50;

        debugCounter = 0;

        ascentRateLimit = 10;
        maxDepthLimit = 120;
        safetyStopSeconds = 30;

        depthOffset = 0.0f;
        depthScale = 1.0f;
        sampleCount = 0;
    }

    /**
     * Being static synchronized, this locks on the DebugConstant class object, while every other
     * field here is read and written without that lock.
     */
    public synchronized static void setDebugLevel(int level)
    {
        DebugConstant.debugLevel = level;
    }

}
