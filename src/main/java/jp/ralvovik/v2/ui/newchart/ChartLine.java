/*
 * Stores a line through two points as coefficients A, B, C of Ax + By + C = 0 and solves it for x
 * given y, or y given x.
 */
package jp.ralvovik.v2.ui.newchart;

import android.graphics.PointF;

public class ChartLine {
	public PointF p1;
	public PointF p2;
	
	double lineCoefA;
	double lineCoefB;
	double lineCoefC;

	public ChartLine(PointF pt1, PointF pt2) {
		this.p1 = pt1;
		this.p2 = pt2;

		lineCoefA = p1.y - p2.y;
		lineCoefB = p2.x - p1.x;
		lineCoefC = p1.x * p2.y - p2.x * p1.y;
	}


	public double intersectX(double y) {
		return - 1 * (lineCoefB * y + lineCoefC) / lineCoefA;
	}

	public double intersectY(double x) {
		return - 1 * (lineCoefA * x + lineCoefC) / lineCoefB;
	}
}
