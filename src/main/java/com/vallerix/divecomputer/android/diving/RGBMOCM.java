/*
 * Tracks nitrogen loading in fifteen tissue compartments and derives decompression figures from
 * it. setup must run first: it allocates every array, stores gas and altitude, loads the stored
 * violation, calls initCompartments to build the per-compartment limit tables, and then loads or
 * seeds the tissue pressures. integrateSegment advances pressures over one linear depth segment,
 * writing either to the live arrays or to the temp scratch arrays. runDecoSchedule, findFirstStop
 * and ascentTime copy the live state into scratch, simulate trial ascents there and read the
 * resulting ceiling from maxOverpressure, so they leave the live tissues unchanged. Depths are in
 * feet, pressures are in feet of seawater, and ambientPressure is the surface value.
 */
package com.vallerix.divecomputer.android.diving;

import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * All state lives in public fields shared by every method; the arrays stay null until setup
 * allocates them.
 */
public class RGBMOCM
{
	//==============================================================
	// Class variables
	//==============================================================

	//--------------------------------------------------------------
	// Surface
	//--------------------------------------------------------------
	public float altitude = 0;									// Altitude [m]
	
	/**
	 * Passed as the salt argument of updateWeights, where values above 20, 30, 40 and 60 shrink
	 * the exponential terms of the weight formulas.
	 */
	public float surfaceDensity;								// Saltwater density
	
	/**
	 * Set in initCompartments to 33 * exp(-0.0381 * altitude in km), which is 33 at sea level.
	 * integrateSegment adds it to gauge depths, and maxOverpressure subtracts it, so depths
	 * elsewhere are measured from the surface.
	 */
	public float ambientPressure;								// Surface pressure corrected for altitude [fsw]
	
	public float depthFeet;										// Attained depth [ft]
	
	public float averageVelocity = 0;							// Average velocity during a violation
	public float violationTime = 0;								// Violation time
	
	/**
	 * Gradient weights need this flag and a mode above 1; without both, every weight is 1 and the
	 * tables stay unscaled.
	 */
	public boolean gradientFactorsEnabled = true;				// Enables the weight adjustment
	
	/**
	 * Kept within 0..0.4 by initCompartments; updateWeights scales its depth terms by (1 +
	 * factor).
	 */
	public float conservatismFactor = 0;						// Conservatism derived from ascent violations
	
	/**
	 * Passed to updateWeights as mode: 0 or 1 leaves every weight at 1, and larger values also
	 * lower the repeat terms.
	 */
	public int decoMode = 0;
	
	//--------------------------------------------------------------
	// Descent
	//--------------------------------------------------------------
	public float[] tissuePressures;								// Tissue nitrogen pressures
	/**
	 * The live arrays (tissuePressures, tissueLimits) and their next* buffers are written when
	 * integrateSegment gets isTmp false. The temp* arrays are scratch that the planning methods
	 * refill from the live arrays before each trial.
	 */
	public float[] nextTissuePressures;	
	public float[] nextTissueLimits;
	public float[] tissueLimits;
	public float[] tempTissuePressures;				
	public float[] tempNextPressures;						
	public float[] tempTissueLimits;							
	public float[] tempNextLimits;	
	
	/**
	 * Becomes 0.21 when setup receives 0 percent; nitrogen is set to the remainder and helium to
	 * 0.
	 */
	public float oxygenFraction;								// Oxygen fraction
	public float nitrogenFraction;								// Nitrogen fraction
	public float heliumFraction;								// Helium fraction
	
	public float startDepth;									// Initial depth [ft]
	/**
	 * Holds the stored previous maximum depth, and setup replaces 0 with 100, so the divisions by
	 * it in updateWeights stay finite.
	 */
	public float descentRate;									// Previous maximum depth
	
	/**
	 * Temperature in kelvin divided by 293, so 20 °C gives 1; it scales every coeffA entry and the
	 * ceiling floor.
	 */
	public float tempFactor;									// Temperature correction factor
	
	/**
	 * 40 entries laid out as row pairs: the even index holds the nitrogen value of a row and the
	 * odd index the helium value. After initCompartments, rows 1..15 match the compartments.
	 */
	public float[] coeffA;										// Tolerated pressures per half-time
	public float[] coeffB;										// Pressure slopes per half-time
	
	public float[] halfTimes;									// Half-times [min]
	/**
	 * integrateSegment uses each entry as the half-time in its exponent exp(-0.6931 * t /
	 * constant).
	 */
	public float[] timeConstants;								// Half-times * 3
	/**
	 * Holds the reference table during interpolation and afterwards the interpolation targets:
	 * even entries are the timeConstants and odd entries the halfTimes.
	 */
	public float[] tissueSteps;									// Half-times of the value tables
	
	//--------------------------------------------------------------
	// Ascent
	//--------------------------------------------------------------
	public float[] ceilings;									// Allowable overpressures
	/**
	 * Both arrays have 16 entries, but maxOverpressure reads only the first 15.
	 */
	public float[] ceilingWeights;								// Slopes of the allowable overpressures

	public float gasFactor;										// Sea level / altitude pressure ratio
	/**
	 * initCompartments sets this to 1; while it is nonzero, integrateSegment adds the
	 * depth-dependent offset to every tissue limit.
	 */
	public float conservatismFlag;								// Enables the limit offset
	
	//--------------------------------------------------------------
	// Adjustment/Fixed variables
	//--------------------------------------------------------------
	public float[] depthThresholds = {0.5f, 1.04f, 1.33f, 0.0f, 3.0f};
																// Depth offsets [m]
	
	public float[] tissueFactorA;								// Weights for the nitrogen values
	/**
	 * Copy of timeConstants; its twelfth entry is the divisor that spreads the nitrogen weights
	 * across compartments.
	 */
	public float[] baseTimeConstants;
	
	public float[] tissueFactorB;								// Weights for the helium values
	/**
	 * Copy of halfTimes, used the same way for the helium weights; its ratios equal those of
	 * baseTimeConstants.
	 */
	public float[] rawHalfTimes;

	//==============================================================
	// Methods
	//==============================================================
	public void setup(float temp, float altitude, float salt, float depth, int decoMode,int o2pc, DivingStatusObject dso,int companyMode)
	{
		//--------------------------------------------------------------
		// Allocate arrays
		//--------------------------------------------------------------
		tissuePressures = new float[15];
		// The steps must run in this order: the seed branch at the end needs ambientPressure, and
		// initCompartments computes that value.
		nextTissuePressures = new float[15];
		nextTissueLimits = new float[15];
		tissueLimits = new float[15];
		tempTissuePressures = new float[15];
		tempNextPressures = new float[15];
		tempTissueLimits = new float[15];
		tempNextLimits = new float[15];
		
		// Row-pair tables of 20 rows; initCompartments fills 16 reference rows and later 15
		// interpolated ones.
		coeffA = new float[20*2];
		coeffB = new float[20*2];
		tissueSteps = new float[20*2];
		ceilings = new float[20];
		ceilingWeights = new float[20];

		halfTimes = new float[15];
		timeConstants = new float[15];
		tissueFactorA = new float[16];
		tissueFactorB = new float[16];
		
		baseTimeConstants = new float[15];
		rawHalfTimes = new float[15];
		
		//--------------------------------------------------------------
		// Saltwater density
		//--------------------------------------------------------------
		surfaceDensity = salt;
		
		//--------------------------------------------------------------
		// Meter -> Feet
		//--------------------------------------------------------------
		depthFeet = depth / 0.3048f;
				
		//--------------------------------------------------------------
		// Oxygen content
		//--------------------------------------------------------------
		this.decoMode = decoMode;
		this.altitude = altitude;
		
		oxygenFraction = ((float)o2pc) / 100.0f;
		// An oxygen percent of 0 is treated as air.
		if (oxygenFraction == 0.0f)
			oxygenFraction = 0.21f;

		// 0 falls back to 100 because updateWeights divides by this value.
		float mad = SharedPreferenceHelper.instance.getFloat("prv_max_depth");
		if (mad == 0.0f) mad = 100.0f;
		
		// The violation is loaded first: initCompartments derives the conservatism from it.
		averageVelocity = dso.getAverageVelocityDuringViolation();
		violationTime = dso.getViolationTime();

		// The Celsius temperature is converted to kelvin here, because tempFactor divides by 293.
		initCompartments(temp + 273.0f, mad);
		
		String tissuePressures_ = dso.getTissuePressures();
		
		int cnt = 0;
		// Stored pressures are used only when the string is nonempty and contains no NaN, and they
		// are parsed in order into compartment 0, 1, and so on. Otherwise every compartment starts
		// at surface nitrogen pressure, which is 33 * 0.79 = 26.07 for air at sea level.
		if (tissuePressures_ != null && !tissuePressures_.equals("") && !tissuePressures_.contains("NaN")){
			String[] elements = tissuePressures_.split(",");
			for (String e : elements){
				this.tissuePressures[cnt++]=Float.parseFloat(e);
			}
		}else{
			for (int i=0;i<15;i++)
				this.tissuePressures[i] = ambientPressure * (1-oxygenFraction);
			
		}
		
	}

	/**
	 * Adds a safety depth given in metres to a depth in feet. The offset is 0.5 m below 9 m, rises
	 * linearly to 1.04 m at 12 m and 1.33 m at 15.5 m, falls to 0 at 19 m, stays 0 up to 31 m,
	 * then climbs to 3 m at 33 m and stays 3 m beyond. Example: 10.5 m interpolates to 11.27 m,
	 * which is returned as 36.98 ft.
	 */
	public float adjustDepth(float depthFeet)
	{
		float _depth;
		
		if (depthFeet < 29.52756f)
		{										// < 9 meter
			_depth = depthFeet + (depthThresholds[0] / 0.3048f);
		}
		else if (depthFeet < 39.37008f)
		{									// 9~12 meter
			_depth = interpolate(depthFeet,  9.0f, depthThresholds[0], 12.0f, depthThresholds[1]);
		}
		else if (depthFeet < 50.853016f)
		{									// 12~15.5 meter
			_depth = interpolate(depthFeet, 12.0f, depthThresholds[1], 15.5f, depthThresholds[2]);
		}
		else if (depthFeet < 62.335957f)
		{									// 15.5~19 meter
			_depth = interpolate(depthFeet, 15.5f, depthThresholds[2], 19.0f, depthThresholds[3]);
		}
		else if ((depthFeet > 101.70603f) && (depthFeet < 108.267715f))
		{						// 31~33 meter
			// This band starts from a fixed offset of 0 at 31 m, not from a table entry.
			_depth = interpolate(depthFeet, 31.0f, 0.0f              , 33.0f, depthThresholds[4]);
		}
		else if (depthFeet > 108.267715f)
		{										// > 33 meter
			_depth = depthFeet + (depthThresholds[4] / 0.3048f);
		}
		
		else
			_depth = depthFeet;
		
		return _depth;
	}
	
	/**
	 * Passing the same depth twice gives runDecoSchedule a zero-length first segment, so only the
	 * hold and the ascent to the surface are simulated.
	 */
	public int decoStopTime(float depth)
	{
		int stopTime = 0;
		
		stopTime = runDecoSchedule(depth, depth);
		
		return stopTime;
	}
	
	/**
	 * Builds the per-compartment limits in four steps: it scales the reference table by altitude
	 * and temperature, interpolates that table to the fifteen half-times, blends the result with
	 * the gradient weights, and mixes nitrogen and helium into ceilings and ceilingWeights.
	 * Fractions, altitude, depthFeet, surfaceDensity, the violation fields and all arrays must be
	 * set beforehand.
	 */
	public void initCompartments(float temp, float mad)
	{
		float[] arrTmpA = new float[20 * 2];
		float[] arrTmpB = new float[20 * 2];
		float[] arrTmpC = new float[20 * 2];
		
		nitrogenFraction = 1.0f - oxygenFraction;
		heliumFraction = 0.0f;
		
		// At 1000 m altitude this factor is exp(-0.0381) = 0.9626, which makes ambientPressure
		// 31.77.
		float pressureAltitude = altitude / 1000.0f;
		pressureAltitude *= -0.0381f;
		pressureAltitude = (float)Math.exp(pressureAltitude);

		startDepth = depthFeet;
		descentRate = mad;
		gasFactor = 1.0f;
		conservatismFlag = 1.0f;
		
		ambientPressure = 33 * pressureAltitude;
		gasFactor = gasFactor * 33 / ambientPressure;
		
		tempFactor = temp / 293.0f;
		
		// Indices j*2+i-3 cover 0..39, so every slot is cleared. Row 16 of the temp arrays is
		// never an interpolation target, so it keeps these zeros.
		for (int i=1;i<=2;i++)
			for (int j=1;j<=20;j++)
			{
				coeffA[j*2       + i-3] = 0.0f;
				coeffB[j*2       + i-3] = 0.0f;
				
				tissueSteps[j*2      + i-3]       = 0.0f;
				
				arrTmpA[ j*2  + i-3] = 0.0f;
				arrTmpB[ j*2  + i-3] = 0.0f;
				arrTmpC[ j*2  + i-3] = 0.0f;
			}
			
		halfTimes[0] = 1.0f / 3.0f;
		halfTimes[1] = 2.0f / 3.0f;
		halfTimes[2] = 5.0f / 3.0f;
		halfTimes[3] = 10.0f / 3.0f;
		halfTimes[4] = 20.0f / 3.0f;
		halfTimes[5] = 40.0f / 3.0f;
		halfTimes[6] = 80.0f / 3.0f;
		halfTimes[7] = 40.0f;
		halfTimes[8] = 160.0f / 3.0f;
		halfTimes[9] = 80.0f;
		halfTimes[10] = 320.0f / 3.0f;
		halfTimes[11] = 400.0f / 3.0f;
		halfTimes[12] = 160.0f;
		halfTimes[13] = 560.0f / 3.0f;
		halfTimes[14] = 240.0f;
		
		// Time constants are three times the half-times, running from 1 to 720.
		for (int i=1;i<=15;i++)
		{
			rawHalfTimes[i-1] = halfTimes[i-1];
			timeConstants[i-1] = halfTimes[i-1] * 3.0f;
			baseTimeConstants[i-1] = timeConstants[i-1];
		}
		
		// Odd entries are set here, and the loop below fills each even entry as 2.65 times its odd
		// neighbour; rows 17..20 stay 0.
		tissueSteps[1] = 1.88f;
		tissueSteps[3] = 3.02f;
		tissueSteps[5] = 4.72f;
		tissueSteps[7] = 6.99f;
		tissueSteps[9] = 10.21f;
		tissueSteps[11] = 14.48f;
		tissueSteps[13] = 20.53f;
		tissueSteps[15] = 29.11f;
		tissueSteps[17] = 41.20f;
		tissueSteps[19] = 55.19f;
		tissueSteps[21] = 70.69f;
		tissueSteps[23] = 90.34f;
		tissueSteps[25] = 115.29f;
		tissueSteps[27] = 147.42f;
		tissueSteps[29] = 188.24f;
		tissueSteps[31] = 240.03f;
		
		for (int i=1;i<=20;i++)
			tissueSteps[i*2-2] = tissueSteps[i*2-1] * 2.65f;
			
		// Every table value shrinks with altitude and grows with temperature through the same two
		// factors.
		coeffA[0] = 97.3f * pressureAltitude * tempFactor;
		coeffA[2] = 83.2f * pressureAltitude * tempFactor;
		coeffA[4] = 73.8f * pressureAltitude * tempFactor;
		coeffA[6] = 66.8f * pressureAltitude * tempFactor;
		coeffA[8] = 62.3f * pressureAltitude * tempFactor;
		coeffA[10] = 58.5f * pressureAltitude * tempFactor;
		coeffA[12] = 55.2f * pressureAltitude * tempFactor;
		coeffA[14] = 52.3f * pressureAltitude * tempFactor;
		coeffA[16] = 49.9f * pressureAltitude * tempFactor;
		coeffA[18] = 48.2f * pressureAltitude * tempFactor;
		coeffA[20] = 46.8f * pressureAltitude * tempFactor;
		coeffA[22] = 45.6f * pressureAltitude * tempFactor;
		coeffA[24] = 44.5f * pressureAltitude * tempFactor;
		coeffA[26] = 43.5f * pressureAltitude * tempFactor;
		coeffA[28] = 42.6f * pressureAltitude * tempFactor;
		coeffA[30] = 41.8f * pressureAltitude * tempFactor;
		
		coeffA[1] = 121.9f * pressureAltitude * tempFactor;
		coeffA[3] = 102.5f * pressureAltitude * tempFactor;
		coeffA[5] = 89.4f * pressureAltitude * tempFactor;
		coeffA[7] = 79.7f * pressureAltitude * tempFactor;
		coeffA[9] = 73.6f * pressureAltitude * tempFactor;
		coeffA[11] = 68.2f * pressureAltitude * tempFactor;
		coeffA[13] = 63.7f * pressureAltitude * tempFactor;
		coeffA[15] = 59.8f * pressureAltitude * tempFactor;
		coeffA[17] = 57.1f * pressureAltitude * tempFactor;
		coeffA[19] = 55.1f * pressureAltitude * tempFactor;
		coeffA[21] = 54.0f * pressureAltitude * tempFactor;
		coeffA[23] = 53.3f * pressureAltitude * tempFactor;
		coeffA[25] = 53.1f * pressureAltitude * tempFactor;
		coeffA[27] = 52.8f * pressureAltitude * tempFactor;
		coeffA[29] = 52.6f * pressureAltitude * tempFactor;
		coeffA[31] = 52.3f * pressureAltitude * tempFactor;
		
		coeffB[0] = 1.79f;
		coeffB[2] = 1.54f;
		coeffB[4] = 1.38f;
		coeffB[6] = 1.28f;
		coeffB[8] = 1.23f;
		coeffB[10] = 1.19f;
		coeffB[12] = 1.15f;
		coeffB[14] = 1.12f;
		coeffB[16] = 1.10f;
		coeffB[18] = 1.09f;
		coeffB[20] = 1.07f;
		coeffB[22] = 1.06f;
		coeffB[24] = 1.05f;
		coeffB[26] = 1.05f;
		coeffB[28] = 1.04f;
		coeffB[30] = 1.03f;
		
		coeffB[1] = 2.10f;
		coeffB[3] = 1.74f;
		coeffB[5] = 1.53f;
		coeffB[7] = 1.38f;
		coeffB[9] = 1.32f;
		coeffB[11] = 1.26f;
		coeffB[13] = 1.21f;
		coeffB[15] = 1.17f;
		coeffB[17] = 1.14f;
		coeffB[19] = 1.12f;
		coeffB[21] = 1.11f;
		coeffB[23] = 1.10f;
		coeffB[25] = 1.10f;
		coeffB[27] = 1.09f;
		coeffB[29] = 1.08f;
		coeffB[31] = 1.07f;
		
		// Odd entries equal halfTimes and even entries are three times those, so the nitrogen
		// column targets timeConstants and the helium column targets halfTimes.
		arrTmpA[1] = 1.0f / 3.0f;
		arrTmpA[3] = 2.0f / 3.0f;
		arrTmpA[5] = 5.0f / 3.0f;
		arrTmpA[7] = 10.0f / 3.0f;
		arrTmpA[9] = 20.0f / 3.0f;
		arrTmpA[11] = 40.0f / 3.0f;
		arrTmpA[13] = 80.0f / 3.0f;
		arrTmpA[15] = 40.0f;
		arrTmpA[17] = 160.0f / 3.0f;
		arrTmpA[19] = 80.0f;
		arrTmpA[21] = 320.0f / 3.0f;
		arrTmpA[23] = 400.0f / 3.0f;
		arrTmpA[25] = 160.0f;
		arrTmpA[27] = 560.0f / 3.0f;
		arrTmpA[29] = 240.0f;
		
		for (int i=1;i<=20;i++)
			arrTmpA[i*2-2] = 3.0f * arrTmpA[i*2-1];
			
		// Interpolate the table values for the new half-times
		for (int i=1;i<=2;i++)
			for (int j=1;j<=15;j++)
				for (int k=1;k<=15;k++)
				{
					// i picks the column (1 is nitrogen, 2 is helium), j the compartment and k the
					// reference row being tested. A target below reference row 1 is extrapolated
					// from rows 1 and 2; this branch and the last one ignore k, so they repeat the
					// same assignment on every k. Example at sea level and 20 °C: compartment 1
					// nitrogen has target 1.0, steps 4.982 and 8.003 and values 97.3 and 83.2,
					// giving (97.3*7.003 + 83.2*(1-4.982))/3.021 ≈ 115.9.
					if (arrTmpA[j*2 +i-3] <= tissueSteps[i-1] )
					{
						arrTmpB[j*2 + i-3] = (
								coeffA[i-1] * (tissueSteps[i+1] - arrTmpA[j*2 + i-3]) +
								coeffA[i+1] * (arrTmpA[j*2 + i-3] - tissueSteps[i-1])
								) / (tissueSteps[i+1] - tissueSteps[i-1]);
						
						arrTmpC[j*2 + i-3] = (
								coeffB[i-1] * (tissueSteps[i+1] - arrTmpA[j*2 + i-3]) +
								coeffB[i+1] * (arrTmpA[j*2 + i-3] - tissueSteps[i-1])
								) / (tissueSteps[i+1] - tissueSteps[i-1]);
					}
					else if (
							(arrTmpA[j*2 + i-3] <= tissueSteps[(1+k) * 2+ i-3]) &&
							(arrTmpA[j*2 + i-3] >= tissueSteps[k*2+ i-3])
							)
					{
						// A target between reference rows k and k+1 is interpolated linearly
						// between them.
						arrTmpB[j*2+ i-3] = (
								coeffA[k*2+ i-3] * (tissueSteps[(1+k) * 2+ i-3] - arrTmpA[j*2+ i-3]) +
								coeffA[(1+k) * 2+ i-3] * (arrTmpA[j*2+ i-3] - tissueSteps[k*2+ i-3])
								) / (tissueSteps[(1+k) * 2+ i-3] - tissueSteps[k*2+ i-3]);
						
						arrTmpC[j*2+ i-3] = (
								coeffB[k*2+ i-3] * (tissueSteps[(1+k) * 2+ i-3] - arrTmpA[j*2+ i-3]) +
								coeffB[(1+k) * 2+ i-3] * (arrTmpA[j*2+ i-3] - tissueSteps[k*2+ i-3])
								) / (tissueSteps[(1+k) * 2+ i-3] - tissueSteps[k*2+ i-3]);
					}
					else if (arrTmpA[j*2+ i-3] >= tissueSteps[i + 29])
					{
						// A target at or beyond reference row 16 (index i+29) is extrapolated from
						// rows 15 and 16.
						arrTmpB[j*2+ i-3] =
								(
										coeffA[i + 27] * (tissueSteps[i + 29] - arrTmpA[j*2+ i-3])
										+ coeffA[i + 29] * (arrTmpA[j*2+ i-3] - tissueSteps[i + 27])
								) / (tissueSteps[i + 29] - tissueSteps[i + 27]);
						
						arrTmpC[j*2+ i-3] =
								(
										coeffB[i + 27] * (tissueSteps[i + 29] - arrTmpA[j*2+ i-3])
										+ coeffB[i + 29] * (arrTmpA[j*2+ i-3] - tissueSteps[i + 27])
								) / (tissueSteps[i + 29] - tissueSteps[i + 27]);
					}
				}
				
		// Copies rows 1..16 back over the reference tables; row 16 was never a target, so its
		// coeffA and coeffB entries become 0.
		for (int i=1;i<=16;i++)
			for (int j=1;j<=2;j++)
			{
				tissueSteps[i*2+j-3] = arrTmpA[i*2+j-3];
				coeffA[i*2+j-3] = arrTmpB[i*2+j-3];
				coeffB[i*2+j-3] = arrTmpC[i*2+j-3];
			}
				
		// A violation longer than 10 time units adds ln(v/30)*0.2 to the base 0.2. For example, v =
		// 60 gives 0.2 + ln 2 * 0.2 ≈ 0.339. A velocity below 30 lowers it, clamped to 0 below. A
		// velocity of 0 or less gives log of a non-positive number.
		if (violationTime > 10.0f)
			conservatismFactor = 0.2f + (float)Math.log((averageVelocity - 30.0f) / 30.0f + 1.0f) * 0.2f;
		else
			conservatismFactor = 0.2f;
		
		// The upper clamp is reached when ln(v/30) = 1, that is at a velocity of about 81.5.
		if (conservatismFactor < 0.0f) conservatismFactor = 0.0f;
		if (conservatismFactor > 0.4f) conservatismFactor = 0.4f;
		
		// This call must come after conservatismFactor is set, because the weights use it, and
		// before the blend below, which reads the weights.
		updateWeights(surfaceDensity, decoMode);
		
		for (int i=1;i<=15;i++)
		{
			// With weight w, a becomes w*a + (1-w)*ambientPressure and b becomes w*b + (1-w). A
			// weight of 1 keeps the table; a smaller weight pulls a toward the surface pressure
			// and b toward 1.
			coeffA[i*2 - 2] = coeffA[i*2-2] * tissueFactorA[i-1] + (1.0f - tissueFactorA[i-1]) * ambientPressure;
			coeffA[i*2- 1] = coeffA[i*2- 1] * tissueFactorB[i-1] + (1.0f - tissueFactorB[i-1]) * ambientPressure;
			
			coeffB[i*2 - 2] = coeffB[i*2-2] * tissueFactorA[i-1] + (1.0f - tissueFactorA[i-1]);
			coeffB[i*2- 1] = coeffB[i*2- 1] * tissueFactorB[i-1] + (1.0f - tissueFactorB[i-1]);
		}
		
		for (int i=1;i<=16;i++)
		{
			// With helium at 0 this mix is just the nitrogen value times 1.029; row 16 holds 0
			// here, so it takes the floor below.
			ceilings[i-1] =
			((nitrogenFraction * coeffA[i*2-2] + heliumFraction * coeffA[i*2 - 1]) / (nitrogenFraction + heliumFraction)) * 1.029f;
			
			// Values under 41.9 times the altitude and temperature factors are replaced by 41.8
			// times those factors.
			if (ceilings[i-1] < (41.9f * pressureAltitude * tempFactor))
				ceilings[i-1] = 41.8f * pressureAltitude * tempFactor;
			
			ceilingWeights[i-1] =
					((nitrogenFraction * coeffB[i*2-2] + heliumFraction * coeffB[i*2 - 1]) / (nitrogenFraction + heliumFraction)) * 1.029f;
					
			// Slopes are kept at 1 or more, so row 16 becomes exactly 1.
			if (ceilingWeights[i - 1] <= 1.0f)
				ceilingWeights[i - 1] = 1.0f;
		}
	}
	
	
	/**
	 * Computes gfFast for the nitrogen weights and gfSlow for the helium weights, then spreads
	 * each across the compartments. Each one is a weighted average (0.45 depth, 0.35 descent, 0.20
	 * repeat) of three terms; with conservatismFactor in 0..0.4 each term is at most 1, so the
	 * result is at most 1.
	 */
	public final void updateWeights(float salt , int mode)
	{
		float gfSlow, gfFast;
		
		if (gradientFactorsEnabled && (mode > 1))
		{
			// When salt is at or below the threshold (30 here, 20 for the slow term), the
			// exponential equals 1 and the terms are 1 - 0.30*(1+cf) and 1 - 0.23*(1+cf). With cf
			// 0.2 these give 0.64 and 0.724, and larger salt values raise them toward 1.
			float depthFast = (float)(1.0 - Math.exp((-(Math.max(0.0f, (salt - 30.0f)) * Math.max(0.0f, (salt - 30.0f)))) / 1200.0f)
					* 0.30f * (conservatismFactor + 1.0f));
			
			float depthSlow = (float)(1.0 - Math.exp((-(Math.max(0.0f, (salt - 20.0f)) * Math.max(0.0f, (salt - 20.0f)))) / 150.0f)
					* 0.23f * (conservatismFactor + 1.0f));
			
			// The descent terms are 1 when descentRate is not above startDepth. Otherwise they
			// drop by (1 - exp(-(d-s)/d)) times 0.40 (fast) or 0.32 (slow), and salt above 60 or
			// 40 shrinks the drop. With startDepth 0 the fast drop is 0.40*(1-1/e) ≈ 0.253.
			float descentFast = 1.0f - (1.0f - (float)Math.exp((-Math.max(0.0f, (descentRate - startDepth)))
					/ descentRate))
					* 0.40f * (float)Math.exp((-(Math.max(0.0f, (salt - 60.0f)) * Math.max(0.0f, (salt - 60.0f)))) / 4000.0f);
			
			float descentSlow = 1.0f - (float)(1.0 - Math.exp((-Math.max(0.0f, (descentRate - startDepth)))
					/ descentRate))
					* (float)(Math.exp((-(Math.max(0.0f, (salt - 40.0f)) * Math.max(0.0f, (salt - 40.0f)))) / 500.0f) * 0.32);
			
			// The repeat terms fall as mode grows: mode 2 gives 0.9734 and 0.9685, and they
			// approach 0.80 and 0.92.
			float repeatFast = (float)(0.80f + 0.20f * Math.exp(-((float)(mode - 1)) / 7.0f));
			float repeatSlow = (float)(0.92f + 0.08f * Math.exp(-((float)(mode - 1)) / 2.0f));
			
			// Example for mode 2, cf 0.2, salt at most 20 and descentRate not above startDepth:
			// gfFast = 0.9734*0.20 + 1*0.35 + 0.64*0.45 ≈ 0.833.
			gfFast = repeatFast * 0.20f + (descentFast * 0.35f + depthFast * 0.45f);
			gfSlow = descentSlow * 0.35f + depthSlow * 0.45f + repeatSlow * 0.20f;
		}
		else
		{
			gfFast = 1.0f;
			gfSlow = 1.0f;
		}
		
		// The weight rises linearly with the time constant, from gf at the fastest compartment to
		// 1 at compartment 12, and compartments 12 to 15 are pinned at 1. Compartment 1 has a
		// ratio of 1/400, so its weight is almost exactly gf.
		for (int i=1;i<=15;i++)
		{
			tissueFactorA[i-1] = gfFast + (1.0f - gfFast) * baseTimeConstants[i-1] / baseTimeConstants[12-1];
			if (i >= 12)
				tissueFactorA[i-1] = 1.0f;
			
			tissueFactorB[i-1] = gfSlow + (1.0f - gfSlow) * rawHalfTimes[i-1] / rawHalfTimes[12-1];
			if (i >= 12)
				tissueFactorB[i-1] = 1.0f;
		}
		
	}
	
	/**
	 * Advances all fifteen compartments over a segment that moves linearly from initialDepth to
	 * finalDepth (gauge feet) over the given time, using the closed-form linear-ramp solution with
	 * the timeConstants entry as half-time. isTmp true reads and writes only the temp arrays;
	 * false updates the live arrays.
	 */
	public void integrateSegment(float initialDepth, float finalDepth, float time, boolean isTmp)
	{
		float nextLimit = 0.0f;
		float avgRate = 0.0f;
		float tmpTissue = 0.0f;
		
		// A non-positive time changes nothing, so callers can pass a hold of 0 or equal start and
		// end depths.
		if (time <= 0.0f)
			return;
		
		avgRate = (finalDepth - initialDepth) / time;
		// From here initialDepth is the absolute pressure at the start of the segment.
		initialDepth = initialDepth + ambientPressure;
		
		// Offset between the tissue pressures and their limits
		float limitOffset = (finalDepth > 65.1f / (1.01f - nitrogenFraction) - ambientPressure)
				? (1.01f - nitrogenFraction) * (finalDepth + ambientPressure) + 4.429f - 65.1f : 4.429f;
		
		// For air, 1.01 - 0.79 = 0.22, so the offset switches at 65.1/0.22 - 33 ≈ 262.9 ft at sea
		// level. Both formulas give 4.429 there, and each deeper foot adds 0.22.
		if (conservatismFlag != 0.0f)
			nextLimit = limitOffset;
		
		for (int i=1;i<=15;i++)
		{
			if (isTmp)
				tmpTissue = ((tempTissuePressures[i-1]) -
						((initialDepth -
						timeConstants[i -1]* avgRate / 0.6931f) * nitrogenFraction));
			else
				tmpTissue = tissuePressures[i -1] -
						((initialDepth - timeConstants[i -1]* avgRate / 0.6931f) * nitrogenFraction);
			
			// The starting gap, corrected for the rate, decays by exp(-0.6931 t / h) and is added
			// to the ramp term. At constant depth this halves the gap to the inspired pressure
			// every h minutes, so compartment 1 (h = 1) closes half of it in one minute.
			if (isTmp)
				tempNextPressures[i -1] = tmpTissue * (float)Math.exp((-0.6931f * time) / timeConstants[i -1] ) +
				((time - timeConstants[i -1] / 0.6931f) * avgRate + initialDepth) * nitrogenFraction;
			else
				nextTissuePressures[i -1] = tmpTissue * (float)Math.exp((-0.6931f * time) / timeConstants[i-1]) +
				((time - timeConstants[i-1] / 0.6931f) * avgRate + initialDepth) * nitrogenFraction;
			
			if (isTmp)
			{
				// Each limit is the pressure plus the shared offset; maxOverpressure compares the
				// limits with the ceilings.
				tempNextLimits[i-1] = tempNextPressures[i-1] + nextLimit ;
			}
			else
			{
				nextTissueLimits[i-1] = (nextTissuePressures[i-1]) + nextLimit ;
			}
		}
		
		// Results are staged in the next* buffers and then copied, so after a live call
		// nextTissuePressures equals tissuePressures.
		if (!isTmp)
		{
			for (int i=1;i<=15;i++)
			{
				tissuePressures[i-1] = (nextTissuePressures[i-1]);
				tissueLimits[i-1] = nextTissueLimits[i-1];
			}
		}
		else
		{
			for (int i=1;i<=15;i++)
			{
				tempTissuePressures[i -1] = tempNextPressures[i-1];
				tempTissueLimits[i -1] = (tempNextLimits[i-1]);
			}
		}
				
	}
	
	/**
	 * For each compartment it solves limit = ceiling + weight * (P - ambientPressure) for P, the
	 * lowest absolute pressure that compartment tolerates, takes the largest P (starting from 0)
	 * and subtracts ambientPressure. Only the isDesc false path clamps a result at or below 0 to
	 * 0, so the scratch path can return a negative margin. Example: limit 50, ceiling 60, weight
	 * 1.5 and surface 33 give (50 - 10.5)/1.5 - 33 ≈ -6.7.
	 */
	public float maxOverpressure(boolean isDesc)
	{
		float maxVal = 0.0f;
		float xx = 0.0f;
		
		for (int i=1;i<=15;i++)
		{
			xx = ((isDesc)?
				(tempNextLimits[i-1] - (ceilings[i-1] - ceilingWeights[i-1] * ambientPressure)) / ceilingWeights[i-1] :
				(nextTissueLimits[i-1] - (ceilings[i-1] - ceilingWeights[i-1] * ambientPressure)) / ceilingWeights[i-1]);
			
			if (xx > maxVal)
				maxVal = xx;
		}
		
		maxVal = maxVal - ambientPressure;
		if ((!isDesc) && (maxVal <= 0))
			maxVal = 0.0f;
		
		return maxVal;
	}
	
	/**
	 * Tries holds of 0 to 90 minutes at the adjusted end depth. Each trial refills scratch from
	 * the live tissues, travels from start to end, holds, then rises to the surface at 30 per
	 * minute; the first hold whose ceiling is above 0 is returned, and 90 if none is.
	 */
	public int runDecoSchedule(float startDepth, float endDepth)
	{
		// --------------------------
		// minutes at the end depth until a direct ascent exceeds the limits
		// --------------------------
		int decoTime = 0;
		
		float ascendRate = 0.0f;
		
		float startDecoDepth = adjustDepth(startDepth);
		float endDecoDepth = adjustDepth(endDepth);
		
		for (decoTime=0;decoTime<=90;decoTime++)
		{
			
			for (int i=1;i<=15;i++)
			{
				tempTissuePressures[i-1] = tissuePressures[i-1];
				tempTissueLimits[i-1] = tissueLimits[i-1];
			}
			
			// Travel speed depends on the end depth: 3 below 49.2126 ft, 40 from 59.05 ft, and a
			// linear ramp between. Example: 54.13 ft gives 37 - 4.92*37/9.84 + 3 = 21.5.
			if (endDecoDepth < 49.2126)
			{
				ascendRate = 3.0f;
			}
			else
			{
				ascendRate = 37.0f -
						((endDecoDepth > 59.05f) ? 0.0f : 59.05f - endDecoDepth)
						* 37.0f / 9.84f + 3.0f;
			}
			
			integrateSegment(startDecoDepth, endDecoDepth, Math.abs(endDecoDepth - startDecoDepth) / ascendRate, true);
			
			// A hold of 0 is skipped, so the first trial is a direct ascent.
			integrateSegment(endDecoDepth, endDecoDepth, decoTime, true);
			
			integrateSegment(endDecoDepth, 0.0f, ((float)endDecoDepth / 30), true);
			
			if (maxOverpressure(true) > 0)
				return decoTime;
		}
		
		decoTime = 90;
		return decoTime;
	}

	
	/**
	 * Returns the shallowest multiple of 10, starting at 0, whose scratch ceiling after travelling
	 * there from the adjusted depth at 30 per minute is no deeper than that stop. Example:
	 * ceilings of 14, 13 and 12 at trial stops 0, 10 and 20 return 20.
	 */
	public int findFirstStop(float trHist)
	{
		// compute the tissue state in 10 ft steps from the current depth
		int dStopPrim = -10;
		trHist = adjustDepth(trHist);
		do
		{
			dStopPrim += 10;
			for (int i=1;i<=15;i++)
			{
				tempTissuePressures[i-1] = tissuePressures[i-1];
				tempTissueLimits[i-1] = tissueLimits[i-1];
			}
			
			integrateSegment(trHist, dStopPrim,
					((float)Math.abs((trHist) - (dStopPrim)) / 30), true);
		}
		while (maxOverpressure(true) > dStopPrim);
		return dStopPrim;
	}
	
	/**
	 * For each compartment this evaluates ln(12.3589 / (P - 19.0311)) / -0.00385 and keeps the
	 * largest value, starting from 0. P above about 31.39 gives a positive value, lower P a
	 * negative one, and P at or below 19.0311 gives NaN or negative infinity; none of those beat
	 * the running maximum, so the result is at least 0. Example: P = 26.07 gives
	 * ln(1.756)/-0.00385 ≈ -146, which is ignored.
	 */
	public float noDecoTime()
	{
		double noDecoLimit = 0;
		for (int compartment = 1; compartment <= 15; compartment++ )
		{
			double limit = Math.log(12.358900000000002 / (tissuePressures[compartment -1] - 19.0311))
					/ -0.0038499999999999997;
			if (noDecoLimit < limit)
				noDecoLimit = limit;
		}
		
		return (float) noDecoLimit;
	}

	/**
	 * toStopTime is used as a depth in feet. Each trial refills scratch, travels from the adjusted
	 * depth to toStopTime at 30 per minute, holds for total_time, then rises 10 ft to thirdStop.
	 * The first hold from 1 to 89 whose ceiling is no deeper than thirdStop is returned, and 90 if
	 * none is.
	 */
	public int ascentTime(float trHist, int toStopTime)
	{
		int total_time = 1;
		final int rate = 30;
		final int thirdStop = toStopTime - 10;
		final float anDepth = adjustDepth(trHist);
		
		for (; total_time < 90; total_time++)
		{
			for (int j=1;j<=15;j++)
			{
				tempTissuePressures[j-1] = tissuePressures[j-1];
				tempTissueLimits[j-1] = tissueLimits[j-1];
			}
			
			integrateSegment(anDepth, (float)toStopTime,
					(float)Math.abs((anDepth) - (toStopTime)) / rate, true);
			
			integrateSegment((float)toStopTime, (float)toStopTime, total_time, true);
			
			integrateSegment((float)toStopTime, (float)thirdStop,
					(float)Math.abs((toStopTime) - (thirdStop))/ rate, true);
			
			if (maxOverpressure(true) <= thirdStop)
				break;
		}
		
		return total_time;
	}
	
	/**
	 * Returns the internal array itself, so callers see later live integrations, and writes
	 * through it change the model's buffer.
	 */
	public float[] getNextTissuePressures()
	{
		return nextTissuePressures;
	}		
	
	/**
	 * Linearly interpolates between the points (unit1, unit1+band1) and (unit2, unit2+band2) in
	 * metres; the input and the result are in feet.
	 */
	public final float interpolate(float val, float unit1, float band1, float unit2, float band2)
	{
		// linear interpolation
		float meters = val * 0.3048f;
		return ((meters - unit1) * (band2 + unit2) + (unit2 - meters) * (band1 + unit1)) / (unit2 - unit1) / 0.3048f;
	}
}
