/*
 * Formats a score as text and picks its colour by fixed thresholds.
 */
package de.ixlelia.appguard.app.pro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.R;

import java.util.Locale;

/**
 * Shows a risk score from 0 to 10 with one decimal, coloured by level: green below 3.5, orange
 * below 7, red above. A negative score (the table default of -1) or no score at all
 * (the mean of no apps) is shown as unknown.
 */
public class RiskScoreView extends TextView {
	public RiskScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRiskScore(float riskScore) {
		// The negated test is also true for NaN, which a plain comparison with zero would let
		// through.
		if (!(riskScore >= 0)) {
			setText(R.string.risk_score_unknown);
			setTextColor(Color.GRAY);
		} else {
			setText(String.format(Locale.US, "%.1f", riskScore));
			// Thresholds apply to the raw value, so 6.96 shows as 7.0 yet stays orange; Locale.US
			// keeps a dot as the separator.
			setTextColor(riskScore < 3.5f ? Color.rgb(0, 140, 0) : riskScore < 7f ? Color.rgb(230, 120, 0) : Color.RED);
		}
	}
}
